/*
 * Static entry points for one-shot SSH work: copying a file from or to a remote host by SCP,
 * running one or several remote commands, and running a local command. Overloads without a port
 * use 22, and those without a timeout pass 0. The longest overload of each family opens an
 * SshSession by password or by private key, hands it to a channel helper (ScpCopyFromChannel,
 * ScpCopyToChannel or SshCmdChannel), and disconnects it in a finally block. The runSSH overload
 * that takes an SshSession leaves connecting and disconnecting to the caller, and the
 * createSession overloads hand back a connected session for that use.
 */
package com.telrito.common.util.ssh;

import com.telrito.common.util.MppContext;
import com.telrito.common.util.ToolUtilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.log4j.Logger;

public class SshUtil {

    private static final Logger logger = Logger.getLogger(SshUtil.class);
    /**
     * Default SSH port used by every overload that takes no port argument.
     */
    final static int Port = 22;
    /**
     * Read when the class is initialised, through MppContext under the key ssh.connect.timeOut
     * with 60000 as the fallback; it is public and not final, so other code can change it at run
     * time, and getConnectTimeOut reads it.
     */
    public static int connectTimeOut = MppContext.getInt("ssh.connect.timeOut", 60000);

    public static int getConnectTimeOut() {
        return connectTimeOut;
    }

    /**
     * Holds only static methods, so no instances are made.
     */
    private SshUtil() {

    }


    public static long scpGet(String host, String username, File prvfile, String passwdPhras, String remoteFile, File localFile) throws Exception {
        return scpGet(host, username, prvfile, passwdPhras, remoteFile, localFile, 0);
    }

    /**
     * 用SCP的方式从远程服务器上拷贝一个文件到本地
     * 等同于执行了下面的语句
     * <code>
     * scp -i [prvfile] root@10.11.11.11:/home/files.txt d:/files.txt
     * </code>
     * 连接22端口,使用[prvfile]私钥文件登录远端服务器,并利用[passwdPhras]去对私钥文件进行解密.
     * 拷贝的数据保存到[localFile]中.
     *
     * @param host        远端服务器地址
     * @param username    远端服务器用户
     * @param prvfile     本地的私钥文件
     * @param passwdPhras prvfile私钥文件的密码
     * @param remoteFile  要拷贝的远端服务器上的文件
     * @param localFile   要拷贝的本地文件
     * @param timeOut     拷贝的超时时间
     * @return 返回拷贝了的的文件大小
     * @throws Exception
     */
    public static long scpGet(String host, String username, File prvfile, String passwdPhras, String remoteFile, File localFile, int timeOut) throws Exception {
        return scpGet(host, Port, username, prvfile, passwdPhras, remoteFile, localFile, timeOut);
    }

    /**
     * 参考{@link SshUtil#scpGet(String,String,File,String,String,File)}
     * 使用指定的端口连接远端主机
     *
     * @param host        远端服务器地址
     * @param port        .ssh连接端口
     * @param username    远端服务器用户
     * @param prvfile     本地的私钥文件
     * @param passwdPhras prvfile私钥文件的密码
     * @param remoteFile  要拷贝的远端服务器上的文件
     * @param localFile   要拷贝的本地文件
     * @return 返回拷贝了的的文件大小
     * @throws Exception
     */
    public static long scpGet(String host, int port, String username, File prvfile, String passwdPhras, String remoteFile, File localFile) throws Exception {
        return scpGet(host, port, username, prvfile, passwdPhras, remoteFile, localFile, 0);
    }

    /**
     * 参考{@link SshUtil#scpGet(String,int,String,File,String,String,File)}
     *
     * @return 返回拷贝了的的文件大小
     * @throws Exception
     */
    public static long scpGet(String host, int port, String username, File prvfile, String passwdPhras, String remoteFile, File localFile, int timeOut) throws Exception {
        if (logger.isDebugEnabled()) {
            logger.debug("scp [" + remoteFile + "] from " + host + " to " + localFile);
        }
        // The session is opened through the overload without a connect timeout, so timeOut reaches
        // only the copy helper, not the connect.
        SshSession session = SshSession.createSession(host, port, username, prvfile, passwdPhras);
        try {
            // The helper's return value, which the javadoc gives as the copied size, is passed
            // straight back; the finally below disconnects even when the copy throws, so each
            // session serves exactly one copy.
            return ScpCopyFromChannel.excute(session, localFile, remoteFile, timeOut);
        } finally {
            session.disconnect();
        }
    }

    /**
     * 用SCP的方式从远程服务器上拷贝一个文件到本地
     * 等同于执行了下面的语句
     * <code>
     * scp [username]@10.11.11.11:/home/files.txt d:/files.txt
     * </code>
     * 连接22端口,使用[password]密码登录远端服务器.
     * <p>
     *
     * @param host       远端服务器地址
     * @param username   远端服务器用户
     * @param password   登录密码
     * @param remoteFile 要拷贝的远端服务器上的文件
     * @param localFile  要拷贝的本地文件
     * @return 返回拷贝了的的文件大小
     * @throws Exception
     */
    public static long scpGet(String host, String username, String password, String remoteFile, File localFile) throws Exception {
        return scpGet(host, username, password, remoteFile, localFile, 0);
    }

    public static long scpGet(String host, String username, String password, String remoteFile, File localFile, int timeOut) throws Exception {
        return scpGet(host, Port, username, password, remoteFile, localFile, timeOut);
    }

    /**
     * 参考{@link SshUtil#scpGet(String,String,File,String,String,File)}
     */
    public static long scpGet(String host, int port, String username, String password, String remoteFile, File localFile) throws Exception {
        return scpGet(host, port, username, password, remoteFile, localFile, 0);
    }

    public static long scpGet(String host, int port, String username, String password, String remoteFile, File localFile, int timeOut) throws Exception {
        if (logger.isDebugEnabled()) {
            logger.debug("scp [" + remoteFile + "] from " + host + " to " + localFile);
        }
        // Same flow as the key-based download above, but login is by password; timeOut again goes
        // only to the copy.
        SshSession session = SshSession.createSession(host, port, username, password);
        try {
            return ScpCopyFromChannel.excute(session, localFile, remoteFile, timeOut);
        } finally {
            session.disconnect();
        }
    }

    public static long scpPut(String host, String username, File prvfile, String passwdPhras, File localFile, String remoteFile) throws Exception {
        return scpPut(host, username, prvfile, passwdPhras, localFile, remoteFile, 0);
    }

    public static long scpPut(String host, String username, File prvfile, String passwdPhras, File localFile, String remoteFile, int timeOut) throws Exception {
        return scpPut(host, Port, username, prvfile, passwdPhras, localFile, remoteFile, timeOut);
    }

    public static long scpPut(String host, int port, String username, File prvfile, String passwdPhras, File localFile, String remoteFile) throws Exception {
        return scpPut(host, port, username, prvfile, passwdPhras, localFile, remoteFile, 0);
    }

    public static long scpPut(String host, int port, String username, File prvfile, String passwdPhras, File localFile, String remoteFile, int timeOut) throws Exception {
        if (logger.isDebugEnabled()) {
            logger.debug("scp [" + localFile + "] to " + host + remoteFile);
        }
        // Key login with passwdPhras as the passphrase for prvfile, and no connect timeout.
        SshSession session = SshSession.createSession(host, port, username, prvfile, passwdPhras);
        try {
            return ScpCopyToChannel.excute(session, localFile, remoteFile, timeOut);
        } finally {
            session.disconnect();
        }
    }

    public static long scpPut(String host, String username, String password, File localFile, String remoteFile) throws Exception {
        return scpPut(host, username, password, localFile, remoteFile, 0);
    }

    public static long scpPut(String host, String username, String password, File localFile, String remoteFile, int timeOut) throws Exception {
        return scpPut(host, Port, username, password, localFile, remoteFile, timeOut);
    }

    public static long scpPut(String host, int port, String username, String password, File localFile, String remoteFile) throws Exception {
        return scpPut(host, port, username, password, localFile, remoteFile, 0);
    }

    public static long scpPut(String host, int port, String username, String password, File localFile, String remoteFile, int timeOut) throws Exception {
        if (logger.isDebugEnabled()) {
            logger.debug("scp [" + localFile + "] to " + host + remoteFile);
        }
        // Password login for the upload; the session is closed in finally, as in every one-shot
        // call here.
        SshSession session = SshSession.createSession(host, port, username, password);
        try {
            return ScpCopyToChannel.excute(session, localFile, remoteFile, timeOut);
        } finally {
            session.disconnect();
        }
    }

    public static int runSSH(String host, int port, String username, File prvfile, String passwdPhras, String cmd, StringBuffer output, StringBuffer error) throws Exception {
        return runSSH(host, port, username, prvfile, passwdPhras, cmd, output, error, 0);
    }

    /**
     * Runs one remote command over a fresh key-authenticated session; the helper is given output
     * and error, and its int result is returned unchanged.
     */
    public static int runSSH(String host, int port, String username, File prvfile, String passwdPhras, String cmd, StringBuffer output, StringBuffer error, int timeOut) throws Exception {
        if (logger.isDebugEnabled()) {
            logger.debug("running SSH cmd [" + cmd + "]");
        }
        SshSession session = SshSession.createSession(host, port, username, prvfile, passwdPhras);
        try {
            return SshCmdChannel.excute(session, cmd, output, error, timeOut);
        } finally {
            session.disconnect();
        }
    }

    public static int runSSH(String host, String username, File prvfile, String passwdPhras, String cmd, StringBuffer output, StringBuffer error) throws Exception {
        return runSSH(host, username, prvfile, passwdPhras, cmd, output, error, 0);
    }

    public static int runSSH(String host, String username, File prvfile, String passwdPhras, String cmd, StringBuffer output, StringBuffer error, int timeOut) throws Exception {
        return runSSH(host, Port, username, prvfile, passwdPhras, cmd, output, error, timeOut);
    }

    public static int runSSH(String host, String username, String password, String cmd, StringBuffer output, StringBuffer error) throws Exception {
        return runSSH(host, username, password, cmd, output, error, 0);
    }

    public static int runSSH(String host, String username, String password, String cmd, StringBuffer output, StringBuffer error, int timeOut) throws Exception {
        return runSSH(host, Port, username, password, cmd, output, error, timeOut);
    }

    public static int runSSH(String host, int port, String username, String password, String cmd, StringBuffer output, StringBuffer error) throws Exception {
        return runSSH(host, port, username, password, cmd, output, error, 0);
    }

    /**
     * Password form of the single-command call; timeOut is forwarded to SshCmdChannel, while the
     * connect itself uses 0.
     */
    public static int runSSH(String host, int port, String username, String password, String cmd, StringBuffer output, StringBuffer error, int timeOut) throws Exception {
        if (logger.isDebugEnabled()) {
            logger.debug("running SSH cmd [" + cmd + "]");
        }
        SshSession session = SshSession.createSession(host, port, username, password);
        try {
            return SshCmdChannel.excute(session, cmd, output, error, timeOut);
        } finally {
            session.disconnect();
        }
    }

    public static int runSSH(String host, String username, String password, List<String> cmds, StringBuffer output, StringBuffer error) throws Exception {
        return runSSH(host, username, password, cmds, output, error, 0);
    }

    public static int runSSH(String host, String username, String password, List<String> cmds, StringBuffer output, StringBuffer error, int timeOut) throws Exception {
        return runSSH(host, Port, username, password, cmds, output, error, timeOut);
    }

    public static int runSSH(String host, int port, String username, String password, List<String> cmds, StringBuffer output, StringBuffer error) throws Exception {
        return runSSH(host, port, username, password, cmds, output, error, 0);
    }

    /**
     * 在同一个会话中依次执行多个命令
     *
     * @return 最后一个命令的返回值,没有命令时返回-1
     * @throws Exception
     */
    public static int runSSH(String host, int port, String username, String password, List<String> cmds, StringBuffer output, StringBuffer error, int timeOut) throws Exception {
        if (logger.isDebugEnabled()) {
            logger.debug("running SSH cmd [" + cmds + "]");
        }
        // One login serves the whole list, so every command runs over the same session instead of
        // reconnecting.
        SshSession session = SshSession.createSession(host, port, username, password);
        try {
            // Stays -1 when cmds is empty, so an empty list returns -1 without running anything; a
            // null list throws NullPointerException at the loop, after the session has been
            // opened, and the finally still disconnects it.
            int exitStatus = -1;
            for (String cmd : cmds) {
                // Each command overwrites exitStatus, so the result reflects only the last one: if
                // excute returns 1 for the first command and 0 for the second, the method returns
                // 0. The same output and error buffers are passed to every command.
                exitStatus = SshCmdChannel.excute(session, cmd, output, error, timeOut);
            }
            return exitStatus;
        } finally {
            session.disconnect();
        }
    }

    public static int runSSHAndWait(String host, String username, String password, String cmd, StringBuffer output, StringBuffer error, long waitTimeOut) throws Exception {
        return runSSHAndWait(host, username, password, cmd, output, error, waitTimeOut, 0);
    }

    public static int runSSHAndWait(String host, String username, String password, String cmd, StringBuffer output, StringBuffer error, long waitTimeOut, int connectTimeOut) throws Exception {
        return runSSHAndWait(host, Port, username, password, cmd, output, error, waitTimeOut, connectTimeOut);
    }

    public static int runSSHAndWait(String host, int port, String username, String password, String cmd, StringBuffer output, StringBuffer error, long waitTimeOut) throws Exception {
        return runSSHAndWait(host, port, username, password, cmd, output, error, waitTimeOut, 0);
    }

    /**
     * Unlike runSSH, the command goes to excuteAndWait with two limits, waitTimeOut as a long and
     * connnectTimeOut, both forwarded unchanged; the session login itself still uses no connect
     * timeout.
     */
    public static int runSSHAndWait(String host, int port, String username, String password, String cmd, StringBuffer output, StringBuffer error, long waitTimeOut, int connnectTimeOut) throws Exception {
        if (logger.isDebugEnabled()) {
            logger.debug("running SSH cmd [" + cmd + "]");
        }
        SshSession session = SshSession.createSession(host, port, username, password);
        try {
            return SshCmdChannel.excuteAndWait(session, cmd, output, error, waitTimeOut, connnectTimeOut);
        } finally {
            session.disconnect();
        }
    }

    public static int runSSHAndWait(String host, String username, String password, File keyFile, String cmd, StringBuffer output, StringBuffer error, long waitTimeOut) throws Exception {
        return runSSHAndWait(host, username, password, keyFile, cmd, output, error, waitTimeOut, 0);
    }

    public static int runSSHAndWait(String host, String username, String password, File keyFile, String cmd, StringBuffer output, StringBuffer error, long waitTimeOut, int connectTimeOut) throws Exception {
        return runSSHAndWait(host, Port, username, password, keyFile, cmd, output, error, waitTimeOut, connectTimeOut);
    }

    public static int runSSHAndWait(String host, int port, String username, String password, File keyFile, String cmd, StringBuffer output, StringBuffer error, long waitTimeOut) throws Exception {
        return runSSHAndWait(host, port, username, password, keyFile, cmd, output, error, waitTimeOut, 0);
    }

    public static int runSSHAndWait(String host, int port, String username, String password, File keyFile, String cmd, StringBuffer output, StringBuffer error, long waitTimeOut, int connectTimeOut) throws Exception {
        if (logger.isDebugEnabled()) {
            logger.debug("running SSH cmd [" + cmd + "]");
        }
        // The password argument is passed here as the passphrase that unlocks keyFile, not as a
        // login password.
        SshSession session = SshSession.createSession(host, port, username, keyFile, password);
        try {
            return SshCmdChannel.excuteAndWait(session, cmd, output, error, waitTimeOut, connectTimeOut);
        } finally {
            session.disconnect();
        }
    }

    public static int runSSH(SshSession session, int port, String cmd, StringBuffer output, StringBuffer error) throws Exception {
        return runSSH(session, port, cmd, output, error, 0);
    }

    /**
     * 在已建立的会话上执行命令,[port]不会被使用
     */
    public static int runSSH(SshSession session, int port, String cmd, StringBuffer output, StringBuffer error, int timeOut) throws Exception {
        // The caller's session is neither connected nor disconnected here, so the caller keeps
        // ownership and can reuse it for more commands; it must already be connected, as the
        // SshSession factory methods leave it.
        return SshCmdChannel.excute(session, cmd, output, error, timeOut);
    }

    /**
     * Runs a command on this machine without a shell and returns its exit code; standard output is
     * only logged at debug level and standard error is discarded.
     */
    public static int runLocal(String cmd) throws IOException {
        if (logger.isDebugEnabled()) {
            logger.debug("running local cmd [" + cmd + "]");
        }
        // Splitting on runs of whitespace after trim gives the argument vector, so "  ls  -l /tmp
        // " becomes [ls, -l, /tmp]; quotes, pipes and redirection are not interpreted, and a
        // quoted argument that contains spaces is split apart.
        Process p = new ProcessBuilder(cmd.trim().split("\\s+")).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        InputStream stdout = p.getInputStream();
        BufferedReader br = new BufferedReader(new InputStreamReader(stdout));
        // Reading stdout to end-of-stream before waitFor keeps the child from stalling on a full
        // pipe; the loop ends only when the process closes its output.
        while (true) {
            final String line = br.readLine();
            if (line == null) {
                break;
            }
            if (logger.isDebugEnabled()) {
                logger.debug(line);
            }
        }
        try {
            return p.waitFor();
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    public static int runSSH_NoBlock(String host, int port, String username, String password, String cmd, StringBuffer output, StringBuffer error, long waitTimeout) throws Exception {
        return runSSH_NoBlock(host, port, username, password, cmd, output, error, waitTimeout, 0);
    }

    /**
     * 异步进行SSH调用,等待[waitTimeout]毫秒后中断该调用
     * 使用后请确保你已经了解了 Socket.read(b,off,len)的返回/阻塞的情况
     *
     * @param host         远端服务器地址
     * @param port         .ssh连接端口
     * @param username     远端服务器用户
     * @param password     登录密码
     * @param cmd          要执行的命令
     * @param output       输出流
     * @param error        错误流
     * @param waitTimeout  中断调用之前的等待时间(毫秒数)
     * @param connectTimeOut  传给命令执行的超时时间
     * @return 总是返回0
     */
    public static int runSSH_NoBlock(String host, int port, String username, String password, String cmd, StringBuffer output, StringBuffer error, long waitTimeout, int connectTimeOut) throws Exception {
        // Starts runSSH on another thread by name; the argument list (host, port, username,
        // password, cmd, output, error, int timeout) matches the password overload that takes a
        // port and a timeout.
        ToolUtilities.AnsyncCallThread thr = ToolUtilities.asynCallFunction(SshUtil.class,
                "runSSH", host, port, username, password, cmd, output, error, connectTimeOut);
        // The caller waits waitTimeout milliseconds, then interrupts the worker whether or not it
        // has finished; whatever the command has written to output and error by then is all the
        // caller gets.
        ToolUtilities.sleep(waitTimeout);
        thr.interrupt();
        // The remote exit status is never collected, so the result is fixed at 0.
        return 0;
    }

    /**
     * These return a connected session that the caller must disconnect; they add only the default
     * port and widen the declared exception to Exception.
     */
    public static SshSession createSession(String host, String userName, File prvfile, String passwdPhrase) throws Exception {
        return SshSession.createSession(host, Port, userName, prvfile, passwdPhrase);
    }

    public static SshSession createSession(String host, int port, String userName, File prvfile, String passwdPhrase) throws Exception {
        return SshSession.createSession(host, port, userName, prvfile, passwdPhrase);
    }

    public static SshSession createSession(String host, int port, String userName, String passwd) throws Exception {
        return SshSession.createSession(host, port, userName, passwd);
    }

    public static SshSession createSession(String host, String userName, String passwd) throws Exception {
        return SshSession.createSession(host, Port, userName, passwd);
    }

    /**
     * Manual check that takes the host from the first argument, uploads the same local file twice
     * as root, once to a relative remote path and once to an absolute one, and prints the stack
     * trace of any failure instead of exiting with an error.
     */
    public static void main(String[] args) {
        // the host is the first argument (default this machine)
        String host = args.length > 0 ? args[0] : "127.0.0.1";
        try {
            scpPut(host, "root", "<password>",
                    new File("d:/dayede.txt"), "Agent/test/xxxxx");

            scpPut(host, "root", "<password>",
                    new File("d:/dayede.txt"), "/Agent/test/xxxxx/dayede.txt");
        } catch (Throwable exp) {
            exp.printStackTrace();
        }
    }
}
