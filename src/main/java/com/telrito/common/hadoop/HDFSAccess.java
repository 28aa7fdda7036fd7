/*
 * Static helpers for working with a Hadoop file system: creating and deleting directories,
 * listing, reading and writing files, and copying between local disk and the cluster. Each
 * operation comes in two forms. One form takes a Configuration, gets a FileSystem for the call and
 * closes it in a finally block. The other takes a caller-owned FileSystem and leaves it open. The
 * openInputConext and openOutputConext methods build a Configuration from a host, a port and
 * Properties, then return a stream wrapper that closes its FileSystem when the stream is closed.
 * URL-based methods open an hdfs URL through Hadoop and treat any other URL as a local file.
 */
package com.telrito.common.hadoop;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLStreamHandler;
import java.util.Date;
import java.util.Properties;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FSDataOutputStream;
import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.FsUrlStreamHandlerFactory;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.util.Progressable;

public class HDFSAccess{
    public final static String FS_DEFAULT_NAME = "fs.default.name";
    public static final String FS_HDFS_IMPL_DISABLE_CACH = "fs.hdfs.impl.disable.cache";
    public final static String	prohdfs = "hdfs";
    /**
     * A single factory is shared by the whole process. It is volatile so that the double-checked
     * locking in getFsUrlStreamHandlerFactory publishes a fully built object to other threads.
     */
    static volatile FsUrlStreamHandlerFactory fsFactory = null;

    /**
     * Builds the shared factory lazily on first use, checking once without the lock and once more
     * under the class lock, so that only one instance is ever created. The conf from that first
     * call is the one the factory keeps; conf passed on later calls is ignored.
     */
    protected static FsUrlStreamHandlerFactory getFsUrlStreamHandlerFactory(Configuration conf) {
        if (fsFactory == null) {
            synchronized (HDFSAccess.class) {
                if (fsFactory == null)fsFactory = new FsUrlStreamHandlerFactory(conf);
            }
        }
        return fsFactory;
    }

    /**
     * True only when the URL scheme is exactly "hdfs". The comparison is case-sensitive, and url
     * must not be null.
     */
    public static boolean isHDFSFile(URL url) {
        return prohdfs.equals(url.getProtocol());
    }

    /**
     * Closes quietly: a null argument is ignored, and any exception from close() is swallowed.
     * This lets finally blocks release several resources without one failure hiding the exception
     * that is already propagating.
     */
    public static void closeObj(Closeable closeObj) {
        try {
            if (closeObj != null) closeObj.close();
        } catch (Exception e) {
        }
    }

    /**
     * Every member is static, so the class needs no instances from outside its package or
     * subclasses.
     */
    protected HDFSAccess()
    {
    }

    public static String generateNameHost(String host,int port){
        return generateNameHost(prohdfs, host, port);
    }

    public static String generateNameHost(String pro,String host,int port){
        if(pro==null) return generateNameHost(host, port);
        if(host==null)return pro+":";
        return String.format("%s://%s:%d",pro, host, port);
    }



    /**
     * The FileSystem is closed before the method returns, but the returned FileStatus entries are
     * plain value objects and stay usable.
     */
    public static FileStatus[] listAll(Configuration conf,String dir)throws IOException
    {
        FileSystem fs=HDFSAccess.getFS(conf);
        try {
            return fs.listStatus(new Path(dir));
        }finally {
            closeObj(fs);
        }
    }

    public static FileStatus[] listAll(FileSystem fs,String dir)throws IOException
    {
        return fs.listStatus(new Path(dir));
    }

    /**
     * Opens a FileSystem from conf only for this check and closes it afterwards. The result is
     * true for a directory as well as for a file.
     */
    public static boolean isExise(Configuration conf,String file)throws IOException
    {
        FileSystem fs=HDFSAccess.getFS(conf);
        try {
             return fs.exists(new Path(file));
        }finally {
            closeObj(fs);
        }
    }

    public static boolean mkdir(Configuration conf,String dir)throws IOException
    {
        return mkdir(conf,dir,false);
    }

    public static boolean mkdir(Configuration conf,Path dir)throws IOException
    {
        return mkdir(conf,dir,false);
    }

    /**
     * Opens its own FileSystem from conf and delegates to the FileSystem variant, closing the file
     * system whether that call succeeds or throws.
     */
    public static boolean mkdir(Configuration conf,Path dir,boolean createAsrequired)throws IOException
    {
        FileSystem fs=HDFSAccess.getFS(conf);
        try {
            return mkdir(fs,dir,createAsrequired);
        }finally {
            closeObj(fs);
        }
    }

    public static boolean mkdir(Configuration conf,String dir, boolean createAsrequired)throws IOException
    {
        return mkdir(conf,new Path(dir),createAsrequired);
    }

    public static boolean mkdir(FileSystem fs,String dir)throws IOException
    {
        return mkdir(fs,new Path(dir),false);
    }

    public static boolean mkdir(FileSystem fs,Path dir)throws IOException
    {
        return mkdir(fs,dir,false);
    }

    public static boolean mkdir(FileSystem fs,String dir, boolean createAsrequired)throws IOException
    {
        return mkdir(fs,new Path(dir),createAsrequired);
    }

    /**
     * Creates dir, with two rules. When createAsrequired is false, an existing path is an error.
     * When it is true, an existing directory returns false and an existing file is an error. Trace
     * for "/a/b" with only "/" present and createAsrequired true: exists("/a/b") is false, so it
     * recurses to "/a", which recurses to "/". That path exists and is not a file, so it returns
     * false. Then mkdirs creates "/a", and finally "/a/b", returning true.
     */
    public static boolean mkdir(FileSystem fs, Path dir, boolean createAsrequired) throws IOException
    {
        if(fs.exists(dir)){
            if(!createAsrequired)
                throw new IOException(dir.toString() + " is exists");

            if (fs.isFile(dir))
                throw new IOException(dir.toString() + " is File");

            return false;
        }
        // The return value of the parent call is ignored. Only its side effect matters: the parent
        // exists, or an exception reports why it cannot.
        if (createAsrequired)mkdir(fs, dir.getParent(), createAsrequired);
        return fs.mkdirs(dir);
    }

    public static boolean deleteDir(FileSystem fs, String dir, boolean recursive)throws IOException {
        return deleteDir(fs,new Path(dir),recursive);
    }

    /**
     * With recursive false, Hadoop refuses to remove a non-empty directory. The boolean result is
     * whatever the file system reports.
     */
    public static boolean deleteDir(FileSystem fs, Path dir, boolean recursive)throws IOException {
        return fs.delete(dir,recursive);
    }

    /**
     * Same as the FileSystem variant, but with a FileSystem obtained from conf and closed
     * afterwards.
     */
    public static boolean deleteDir(Configuration conf, Path dir, boolean recursive)throws IOException
    {
        FileSystem fs=HDFSAccess.getFS(conf);
        try {
            return deleteDir(fs, dir, recursive);
        }finally {
            closeObj(fs);
        }
    }

    public static boolean deleteDir(Configuration conf, String dir, boolean recursive)throws IOException
    {
        return deleteDir(conf,new Path(dir),recursive);
    }

    public static DataOutputStream openWriteFile(FileSystem fs,Path f)throws IOException
    {
        return fs.create(f);
    }

    /**
     * The name "overwrite" is inverted in effect for existing files. When overwrite is false and f
     * already exists as a regular file, the stream appends to it. In every other case, including a
     * missing file or a directory at f, create is called, which replaces existing content.
     */
    public static DataOutputStream openWriteFile(FileSystem fs,Path f,boolean overwrite)throws IOException
    {
        if(overwrite==false && fs.exists(f) && fs.isFile(f))
        {
            return fs.append(f);
        }
        return fs.create(f);
    }

    public static DataOutputStream openWriteFile(FileSystem fs,Path f,short replication)throws IOException
    {
        return fs.create(f,replication);
    }

    public static DataOutputStream openWriteFile(FileSystem fs,Path f,short replication,Progressable progress)throws IOException
    {
        return	fs.create(f,replication,progress);
    }

    /**
     * FileSystem.get may return an instance that Hadoop shares by URI and user. Closing it, as the
     * Configuration-based helpers here do, affects every holder of that instance.
     */
    public static FileSystem getFS(Configuration conf)throws IOException {
        return FileSystem.get(conf);
    }

    public static FileSystem getFS(URI uri, Configuration conf)throws IOException {
        return FileSystem.get(uri,conf);
    }

    /**
     * Opens the file system as the given user name. InterruptedException comes from Hadoop's
     * user-context lookup.
     */
    public static FileSystem getFS(URI uri, Configuration conf, String user)throws IOException, InterruptedException {
        return FileSystem.get(uri, conf, user);
    }
    public static void copyFromLocalFile(FileSystem fs,String src, String dst) throws IOException {
        copyFromLocalFile(fs, new Path(src), new Path(dst));
    }

    public static void copyFromLocalFile(FileSystem fs,Path src, Path dst) throws IOException {
        fs.copyFromLocalFile(src, dst);
    }

    /**
     * When delSrc is true, the local source is removed after the copy.
     */
    public static void copyFromLocalFile(FileSystem fs,boolean delSrc,String src, String dst) throws IOException {
        copyFromLocalFile(fs,delSrc,new Path(src), new Path(dst));
    }

    public static void copyFromLocalFile(FileSystem fs,boolean delSrc,Path src, Path dst) throws IOException {
        fs.copyFromLocalFile(delSrc, src, dst);
    }

    public static void copyFromLocalFile(FileSystem fs,boolean delSrc,boolean overwrite,String src, String dst) throws IOException {
        copyFromLocalFile(fs,delSrc,overwrite,new Path(src), new Path(dst));
    }

    public static void copyFromLocalFile(FileSystem fs,boolean delSrc,boolean overwrite,Path src, Path dst) throws IOException {
        fs.copyFromLocalFile(delSrc, overwrite, src, dst);
    }

    /**
     * Copies several local sources into dst in one call. With overwrite false, an existing target
     * makes Hadoop fail the copy.
     */
    public static void copyFromLocalFile(FileSystem fs,boolean delSrc, boolean overwrite, Path[] srcs, Path dst) throws IOException {
        fs.copyFromLocalFile(delSrc, overwrite, srcs, dst);
    }

    public static void moveToLocalFile(FileSystem fs,String src, String dst) throws IOException {
        moveToLocalFile(fs,new Path(src), new Path(dst));
    }

    /**
     * The file is copied from the file system to local disk, and the source is then removed from
     * the file system.
     */
    public static void moveToLocalFile(FileSystem fs,Path src, Path dst) throws IOException {
        fs.moveToLocalFile(src, dst);
    }

    public static void moveFromLocalFile(FileSystem fs,String src, String dst) throws IOException {
        moveFromLocalFile(fs,new Path(src), new Path(dst));
    }

    /**
     * The local source is removed once it has been copied into the file system.
     */
    public static void moveFromLocalFile(FileSystem fs,Path src, Path dst) throws IOException {
        fs.moveFromLocalFile(src, dst);
    }

    public static void moveFromLocalFile(FileSystem fs,Path[] src, Path dst) throws IOException {
        fs.moveFromLocalFile(src, dst);
    }

    public static DataInputStream openReadFile(FileSystem fs,String file)throws IOException {
        return openReadFile(fs,new Path(file));
    }

    /**
     * bufSize sets the read buffer size that the FileSystem uses for this stream.
     */
    public static DataInputStream openReadFile(FileSystem fs,String file, int bufSize)throws IOException {
        return fs.open(new Path(file),bufSize);
    }

    public static DataInputStream openReadFile(FileSystem fs,Path file)throws IOException {
        return fs.open(file);
    }

    public static DataInputStream openReadFile(FileSystem fs,Path file, int bufSize)throws IOException {
        return fs.open(file,bufSize);
    }

    public static byte[] readHDFSFile(FileSystem fs,String dst) throws IOException {
        return readHDFSFile(fs,new Path(dst));
    }

    /**
     * Reads a whole file into one array. It checks existence first so that a missing file yields
     * FileNotFoundException with the path as its message, then opens the stream and sizes the
     * buffer from the file's length.
     */
    public static byte[] readHDFSFile(FileSystem fs,Path dstPath) throws IOException {
        DataInputStream is = null;
        try {

            // check if the file exists in the path
            if (!fs.exists(dstPath))
                throw new FileNotFoundException(dstPath.toString());

            // open and read from the file
            is = openReadFile(fs, dstPath);

            FileStatus stat = fs.getFileStatus(dstPath);
            long size = stat.getLen();
            // A Java array holds at most Integer.MAX_VALUE bytes, so longer files are rejected
            // before the cast to int would overflow to a wrong or negative size.
            if (size > Integer.MAX_VALUE) {
                throw new IllegalArgumentException(String.format("size(%d) is too big", size));
            }
            byte[] buffer = new byte[(int) size];
            // readFully blocks until the buffer is full. If the file is shorter than its reported
            // length, it throws EOFException, so a partial buffer is never returned.
            is.readFully(buffer);
            return buffer;
        } finally {
            closeObj(is);
        }
    }

    /**
     * Input stream that owns the FileSystem it was opened from. Closing the stream also closes
     * that file system, which lets the openInputConext methods hand back a single closeable
     * object.
     */
    public static final class HdfsInputStream extends FilterInputStream{
        private final FileSystem fs;
        public HdfsInputStream(FileSystem fs,DataInputStream in) {
            super(in);
            this.fs=fs;
        }
        public FileSystem getFileSystem(){
            return fs;
        }
        public InputStream getInputStream(){
            return in;
        }

        /**
         * The data stream is closed first, then the FileSystem. A failure in super.close()
         * propagates and skips the FileSystem close.
         */
        @Override
        public void close() throws IOException {
            super.close();
            closeObj(fs);
        }
    }

    /**
     * Settings from config are applied after FS_DEFAULT_NAME, so an entry with that same key
     * overrides the host and port. Every key must be a String, or the cast throws
     * ClassCastException. On IOException the FileSystem is closed and the exception rethrown. On
     * success, ownership of the file system passes to the returned stream.
     */
    public static HdfsInputStream openInputConext(String host, int port, String file, Properties config)throws IOException {
        Configuration conf = new Configuration();
        conf.set(FS_DEFAULT_NAME, generateNameHost(prohdfs,host, port));
        for (Object key : config.keySet()) {
            String configName = (String) key;
            conf.set(configName,config.getProperty(configName));
        }
        FileSystem fs= getFS(conf);
        try {
            DataInputStream in= openReadFile(fs,file);
            return new HdfsInputStream(fs,in);
        }catch (IOException e) {
            closeObj(fs);
            throw e;
        }
    }

    /**
     * Same as the host-only variant, except that the FileSystem is resolved from uri, so uri's
     * scheme and authority decide which file system is used.
     */
    public static HdfsInputStream openInputConext(URI uri,String host, int port, String file, Properties config)throws IOException {
        Configuration conf = new Configuration();
        conf.set(FS_DEFAULT_NAME, generateNameHost(prohdfs,host, port));
        for (Object key : config.keySet()) {
            String configName = (String) key;
            conf.set(configName,config.getProperty(configName));
        }
        FileSystem fs= getFS(uri,conf);
        try {
            DataInputStream in= openReadFile(fs,file);
            return new HdfsInputStream(fs,in);
        }catch (IOException e) {
            closeObj(fs);
            throw e;
        }
    }

    /**
     * Same as the uri variant, but the FileSystem is opened as the given user.
     */
    public static HdfsInputStream openInputConext(URI uri, String user,String host, int port, String file, Properties config)throws IOException,
            InterruptedException {
        Configuration conf = new Configuration();
        conf.set(FS_DEFAULT_NAME, generateNameHost(prohdfs,host, port));
        for (Object key : config.keySet()) {
            String configName = (String) key;
            conf.set(configName,config.getProperty(configName));
        }
        FileSystem fs= getFS(uri,conf,user);
        try {
            DataInputStream in= openReadFile(fs,file);
            return new HdfsInputStream(fs,in);
        }catch (IOException e) {
            closeObj(fs);
            throw e;
        }
    }

    /**
     * Output counterpart of HdfsInputStream: it owns the FileSystem and closes it after the
     * stream. getInputStream returns the wrapped output stream despite its name.
     */
    public static final class HdfsOutputStream extends FilterOutputStream{
        private final FileSystem fs;
        public HdfsOutputStream(FileSystem fs,DataOutputStream out) {
            super(out);
            this.fs=fs;
        }
        public FileSystem getFileSystem(){
            return fs;
        }
        public OutputStream getInputStream(){
            return out;
        }
        /**
         * FilterOutputStream.close flushes, then closes the wrapped stream. Only after that is the
         * FileSystem closed, so buffered data is written while the file system is still open.
         */
        public void close() throws IOException {
            super.close();
            closeObj(fs);
        }
    }

    public static HdfsOutputStream openOutputConext(String host, int port, String file, Properties config)throws IOException {
        return openOutputConext(host, port, file,false, config);
    }

    /**
     * The parent directory is taken with java.io.File, so the path is split by the local
     * platform's separator. Missing parent directories are created first. apeend is passed on as
     * overwrite = !apeend: true appends to an existing file, and false creates or replaces it.
     */
    public static HdfsOutputStream openOutputConext(String host, int port, String file,boolean apeend, Properties config)throws IOException {
        Configuration conf = new Configuration();
        conf.set(FS_DEFAULT_NAME, generateNameHost(prohdfs,host, port));
        for (Object key : config.keySet()) {
            String configName = (String) key;
            conf.set(configName,config.getProperty(configName));
        }
        FileSystem fs= getFS(conf);
        try {
            String parent = new java.io.File(file).getParent();
            if (parent != null) mkdir(fs, parent, true);
            DataOutputStream in= openWriteFile(fs,new Path(file),!apeend);

            return new HdfsOutputStream(fs,in);
        }catch (IOException e) {
            closeObj(fs);
            throw e;
        }
    }

    /**
     * The host and port become a prefix through generateNameHost, and the File's path is then
     * joined to it.
     */
    public static String generateHdfsString(String hdfsHost,int port,File file){
        return generateHdfsString(generateNameHost(hdfsHost, port),file);
    }

    public static String generateHdfsString(String hdfsHost,int port,String file){
        String prefix=generateNameHost(hdfsHost, port);
        if(file.startsWith("/")){
            return prefix + file;
        }
        return prefix + "/" + file;
    }

    public static String generateHdfsString(String hdfsPrefix,File f){
        return generateHdfsString(hdfsPrefix,f.getPath());
    }

    /**
     * A null prefix falls back to the scheme-only form. Otherwise the joining rule is the same as
     * in the host/port variant. fileName must not be null.
     */
    public static String generateHdfsString(String hdfsPrefix,String fileName){
        if(hdfsPrefix==null)
            return generateHdfsString(fileName);
        if(fileName.startsWith("/")){
            return hdfsPrefix + fileName;
        }
        return hdfsPrefix + "/" + fileName;
    }


    /**
     * Input that already starts with "hdfs:" is returned unchanged. Otherwise "hdfs:" is prefixed
     * with a single slash, e.g. "a/b" gives "hdfs:/a/b" and "/a/b" also gives "hdfs:/a/b".
     */
    public static String generateHdfsString(String file){
        if(file.startsWith("hdfs:")){
            return file;
        }
        if(file.startsWith("/")){
            return "hdfs:" + file;
        }
        return "hdfs:/" + file;
    }

    /**
     * Unlike the host-only variant, this one creates no parent directories, so the target's parent
     * must already exist or be creatable by the file system's create.
     */
    public static HdfsOutputStream openOutputConext(URI uri,String host, int port, String file,boolean apeend, Properties config)throws IOException {
        Configuration conf = new Configuration();
        conf.set(FS_DEFAULT_NAME, generateNameHost(prohdfs,host, port));
        for (Object key : config.keySet()) {
            String configName = (String) key;
            conf.set(configName,config.getProperty(configName));
        }
        FileSystem fs= getFS(uri,conf);
        DataOutputStream in=null;
        try {
            in= openWriteFile(fs,new Path(file),!apeend);
            return new HdfsOutputStream(fs,in);
        }catch (IOException e) {
            closeObj(fs);
            throw e;
        }
    }


    public static void writeBufferToFS(FileSystem fs, String file, byte[] bytes, boolean overwrite)throws IOException{
        writeBufferToFS(fs,new File(file),bytes, overwrite);
    }

    /**
     * Missing parent directories are created first. With overwrite false, an existing file is
     * appended to. file.getParent() must be non-null, since a bare file name has no parent.
     */
    public static void writeBufferToFS(FileSystem fs, File file, byte[] bytes, boolean overwrite)throws IOException{
        mkdir(fs,file.getParent(),true);
        OutputStream out = null;
        try {
            out = openWriteFile(fs,new Path(file.getPath()),overwrite);
            out.write(bytes);
        }finally {
            closeObj(out);
        }
    }

    public static void writeFileToFS(FileSystem fs,String targetFile, File sourceFile)throws IOException {
        writeFileToFS(fs, new File(targetFile),sourceFile);
    }

    /**
     * The target is opened with overwrite false, so an existing target gets the source appended
     * rather than replaced.
     */
    public static void writeFileToFS(FileSystem fs,File targetFile, File sourceFile)throws IOException{
        mkdir(fs,targetFile.getParent(),true);
        OutputStream out = null;
        InputStream in=null;
        try {
            in=new FileInputStream(sourceFile);
            in=new BufferedInputStream(in);
            out = openWriteFile(fs,new Path(targetFile.getPath()),false);
            byte[] buffer = new byte[2048];
            int len=0;
            // read returns -1 at end of stream. Because a blocking stream with a non-empty buffer
            // never returns 0, the "> 0" test ends the loop only at end of input.
            while ((len=in.read(buffer))>0)
                out.write(buffer,0,len);
        }finally {
            // The destination is closed first so that its data is flushed. closeObj swallows
            // errors, so a failed close of the output is not reported.
            closeObj(out);
            closeObj(in);
        }
    }

    /**
     * Opens as the given user on the file system named by uri. As in the other uri variants,
     * parent directories are not created here.
     */
    public static HdfsOutputStream openOutputConext(URI uri, String user, String host, int port, String file, boolean apeend, Properties config)throws IOException,
            InterruptedException {
        Configuration conf = new Configuration();
        conf.set(FS_DEFAULT_NAME, generateNameHost(prohdfs, host, port));
        for (Object key : config.keySet()) {
            String configName = (String) key;
            conf.set(configName, config.getProperty(configName));
        }
        FileSystem fs= getFS(uri,conf,user);
        try {
            DataOutputStream in= openWriteFile(fs, new Path(file), !apeend);
            return new HdfsOutputStream(fs,in);
        }catch (IOException e) {
            closeObj(fs);
            throw e;
        }
    }

    /**
     * Manual walkthrough against a file system at localhost:9000. It creates /test/Temp and lists
     * "/", deletes /test and lists again, then copies a local directory into /test/Temp, lists it
     * and removes /test.
     */
    public static void main(String[] args) throws Exception
    {
        Configuration conf = new Configuration();
        conf.set(FS_DEFAULT_NAME, generateNameHost("localhost", 9000));
        HDFSAccess.mkdir(conf,"/test/Temp",true);
        System.out.println("Step1:  ==== after create dir  ls / ====");
        FileStatus[] stats=HDFSAccess.listAll(conf,"/");
        for (int i = 0; i < stats.length; ++i)
        {
            // Both branches print the same path, so files and directories show up alike in the
            // listing.
            if (!stats[i].isDirectory()) {
                // regular file
                System.out.println(stats[i].getPath().toString());
            }
            else {
                // dir
                System.out.println(stats[i].getPath().toString());
            }
            System.out.println("last ModificationTime==>"+new Date(stats[i].getModificationTime()).toString());
        }
        HDFSAccess.deleteDir(conf,"/test",true);
        System.out.println("\nStep2:  ==== after delete dir  ls /====");
        stats=HDFSAccess.listAll(conf,"/");
        for (int i = 0; i < stats.length; ++i)
        {
            if (!stats[i].isDirectory()) {
                // regular file
                System.out.println(stats[i].getPath().toString());
            }
            else {
                // dir
                System.out.println(stats[i].getPath().toString());
            }
            System.out.println("last ModificationTime==>"+new Date(stats[i].getModificationTime()).toString());
        }
        // From here on, a single FileSystem serves several calls and is closed once in finally.
        // The first steps instead used the Configuration overloads, which each open and close
        // their own.
        FileSystem fs = getFS(conf);
        try {
            HDFSAccess.mkdir(fs,"/test/Temp",true);
            HDFSAccess.copyFromLocalFile(fs,"/Volumes/USE/hive-jdbc-2.1.0","/test/Temp");
            System.out.println("\n  ==== after add files  ls /test/Temp/hive-jdbc-2.1.0====");
            stats=HDFSAccess.listAll(fs,"/test/Temp/hive-jdbc-2.1.0");
            for (int i = 0; i < stats.length; ++i)
            {
                if (!stats[i].isDirectory()) {
                    // regular file
                    System.out.println(stats[i].getPath().toString());
                }
                else {
                    // dir
                    System.out.println(stats[i].getPath().toString());
                }
                System.out.println("last ModificationTime==>"+new Date(stats[i].getModificationTime()).toString());
            }
            HDFSAccess.deleteDir(fs,"/test",true);
        }finally {
            closeObj(fs);
        }
    }

    /**
     * For hdfs URLs this makes sure the shared handler factory exists, building it from conf or
     * from a default Configuration. The stream itself comes from URL.openStream, so it uses the
     * handler the URL was created with.
     */
    public static InputStream inputStreamOnFilePath(URL source,Configuration conf) throws IOException {
        if(isHDFSFile(source)){
            if(conf==null)conf = new Configuration();
            getFsUrlStreamHandlerFactory(conf);
        }
        return source.openStream();
    }

    public static InputStream inputStreamOnFilePath(URL source) throws IOException {
        return inputStreamOnFilePath(source,null);
    }
    /**
     * FSDataOutputStream that also owns its FileSystem and closes it with the stream. It is built
     * with null statistics, so no byte counts are recorded.
     */
    static class FSOutputStreamOnce extends FSDataOutputStream{
        FileSystem fs;
        FSOutputStreamOnce(FileSystem fs,final OutputStream out) throws IOException {
            super(out, null);
            this.fs=fs;
        }

        @Override
        public void close() throws IOException {
            super.close();
            // closes the file system together with the stream
            if(fs!=null){
                // The try-with-resources with an empty body closes fs. It runs only after
                // super.close() has completed, so the stream's data is flushed before the file
                // system goes away.
                try(FileSystem fs0=fs){

                }
            }
        }
    }

    public static OutputStream outputStreamOnFilePath(URL dst, boolean append) throws IOException, URISyntaxException {
        return outputStreamOnFilePath(dst,null,append);
    }

    /**
     * For an hdfs URL, the FileSystem comes from the URL's own scheme and authority, and the write
     * goes to the URL's path. append=true appends when the file exists; otherwise the file is
     * created or replaced. Any other URL, or an hdfs URL with no handler available, is opened as a
     * local file. new File(URI) accepts only file: URIs and throws IllegalArgumentException for
     * others.
     */
    public static OutputStream outputStreamOnFilePath(URL dst,Configuration conf, boolean append) throws IOException, URISyntaxException {
        if(isHDFSFile(dst)){
            if(conf==null)conf = new Configuration();
            URLStreamHandler handler = HDFSAccess.getFsUrlStreamHandlerFactory(conf).createURLStreamHandler(dst.getProtocol());
            if (handler != null) {
                // The FileSystem is the one the URL names (scheme and host), set up from conf.
                FileSystem fs=FileSystem.get(dst.toURI(),conf);
                // The returned stream closes fs when it is closed. Callers must close it to
                // release the file system.
                return new FSOutputStreamOnce(fs,openWriteFile(fs,new Path(dst.getPath()),!append));
            }
        }
        return new FileOutputStream(new java.io.File(dst.toURI()),append);
    }

}
