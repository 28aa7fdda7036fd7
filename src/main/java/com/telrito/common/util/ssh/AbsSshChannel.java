/*
 * Wraps one JSch channel, opened from the session with the given type during construction. Its
 * three streams are fetched lazily on first use and cached. disconnect closes whichever streams
 * were fetched, ignoring close errors, resets them to null and then disconnects the channel.
 * Subclasses read and write through the cached in, out and extInput fields, so the matching getter
 * must have run before those fields are used.
 */
package com.telrito.common.util.ssh;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.JSchException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 一个对shell 和scp 的 channel的抽象
 * */
public abstract class AbsSshChannel implements SshChannel{
	final Channel channel;
	final SshSession session;
	/**对session 与 相关实现强绑定*/
	protected AbsSshChannel(SshSession session,String type) throws JSchException{
		this.session=session;
		channel=session.getSession().openChannel(type);
	}

	protected InputStream in=null;
	protected OutputStream out=null;
	protected InputStream extInput =null;
	/**lazy loading*/
	public synchronized void  setOutputStream(OutputStream out){this.out=out;channel.setOutputStream(out);}
	public synchronized void  setInputStream(InputStream in){this.in=in;channel.setInputStream(in);}
	public synchronized OutputStream getOutputStream() throws IOException {if(out==null){this.out=channel.getOutputStream();}return out;}
	public synchronized InputStream getExtInputStream() throws IOException{
		if(this.extInput ==null){this.extInput =channel.getExtInputStream();}
		return extInput;
	}
	public synchronized InputStream getInputStream() throws IOException {
		if(this.in==null){this.in=channel.getInputStream();}
		return in;
	}
	private synchronized void  closeExtInputStream(){
		try{if(extInput !=null){extInput.close();}}catch(IOException e){}
		this.extInput =null;
	}
	private synchronized void  closeOutputStream(){
		try{if(out!=null){out.close();}}catch(IOException e){}
		this.out=null;
	}
	private synchronized void  closeInputStream(){
		try{if(in!=null){in.close();}}catch(IOException e){}
		this.in=null;
	}
	public Channel getChannel(){return channel;}
	public void connect()throws JSchException, IOException{channel.connect();}
	public void connect(int timeOut)throws JSchException, IOException{channel.connect(timeOut);}
	public void disconnect(){
		closeOutputStream();
		closeInputStream();
		closeExtInputStream();
		if(channel!=null){channel.disconnect();}
	}
}
