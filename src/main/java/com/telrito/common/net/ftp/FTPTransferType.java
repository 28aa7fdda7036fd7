/*
 * Each constant carries the commons-net file type code that FTPClient.setType sends to the server.
 */
package com.telrito.common.net.ftp;

/**
 * FTP transfer types of FTPClient.setType.
 */
public enum FTPTransferType
{
	ASCII(org.apache.commons.net.ftp.FTP.ASCII_FILE_TYPE), BINARY(org.apache.commons.net.ftp.FTP.BINARY_FILE_TYPE);

	final int fileType;

	FTPTransferType(int fileType)
	{
		this.fileType = fileType;
	}
}
