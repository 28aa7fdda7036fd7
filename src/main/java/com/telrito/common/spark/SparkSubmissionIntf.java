/*
 * Declares the client operations for Spark's REST submission API: committing a job (preparing its
 * jars and creating the driver), querying a driver's status, killing it, and removing local
 * submission files. Each network operation comes in two forms, with and without an HTTPS flag.
 */
package com.telrito.common.spark;

import com.telrito.common.ant.AntBuildException;
import com.telrito.common.spark.result.DriverJobParamters;
import com.telrito.common.spark.result.DriverJobResponse;
import com.telrito.common.util.Pair;

import java.io.IOException;
import java.net.URL;

/**
 * 
 * @ClassName: SparkSubmissionIntf
 * http://<spark.master.host>:<spark.master.port>/v1/submissions/status/driver_id
 * http://<spark.master.host>:<spark.master.port>/v1/submissions/kill/driver_id
 */
public interface SparkSubmissionIntf {
    
    /**
     * kill指定Job
     * @param sparkClusterHost
     * @param port
     * @param submissionId
     * @return
     * @throws IOException
     */
    public DriverJobResponse killJob(String sparkClusterHost, int port,
		String submissionId ,boolean isHttps) throws IOException;
    
    /**
     * Queries the driver state for a submission id, over HTTPS when https is true.
     */
    public DriverJobResponse statusJob(String sparkClusterHost, int port,
 								String submissionId , boolean https) throws IOException;
    
    /**
     * Variant without the HTTPS flag; the implementation in this package uses plain HTTP.
     */
    public DriverJobResponse killJob(String sparkClusterHost, int port,
    								String submissionId) throws IOException;
    public DriverJobResponse statusJob(String sparkClusterHost, int port, 
    								String submissionId) throws IOException;
	/**
	 * Returns the create response paired with the location the job's jars were placed at, which
	 * may be null.
	 */
	public Pair<DriverJobResponse, String> commitJob(
			String sparkClusterHost, int port, DriverJobParamters paramter, CommitFilesInfo infos)
			throws IOException ,AntBuildException;
	public Pair<DriverJobResponse, String> commitJob(
			String sparkClusterHost, int port, DriverJobParamters paramter, CommitFilesInfo infos,boolean isHttps)
			throws IOException ,AntBuildException;
	
	

	/**
	 * 删除spark服务器提交的临时目录的文件
	 * @param packpath
	 *            提交和被删除的jar文件，打包可直接提交，
	 * @throws IOException
	 */
	public void removeSubmitJar(URL packpath) throws IOException;

}
