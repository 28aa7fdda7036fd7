/*
 * Wraps one JSch session to a single host, port and user. A private constructor points a fresh
 * JSch instance at the user's known_hosts file and creates an unconnected session. The static
 * createSession overloads then log in by password or by private key and connect before returning.
 * Callers get a connected object, use getSession to open channels, and call disconnect when they
 * are done.
 */
package com.telrito.common.util.ssh;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.UIKeyboardInteractive;
import com.jcraft.jsch.UserInfo;

import java.io.File;

public class SshSession {
    /**
     * Created unconnected in the constructor; only the login methods connect it, and every
     * createSession overload calls one of them before returning.
     */
    final Session session;
    final String host;
    final int port;
    final String userName;
    /**
     * Each wrapper owns its own JSch instance, so an identity added by key login stays with this
     * session's JSch only.
     */
    final JSch jsch = new JSch();

    private SshSession(String host, int port, String userName) throws JSchException {
        this.host = host;
        this.port = port;
        this.userName = userName;
        // the server must hold the key that the user's known_hosts lists for it
        jsch.setKnownHosts(new File(System.getProperty("user.home"), ".ssh/known_hosts").getPath());
        session = jsch.getSession(userName, host, port);
    }

    public Session getSession() {
        return session;
    }

    /**
     * The anonymous UserInfo answers JSch's password request with passwd; the overloads without a
     * timeout pass 0 as connectTimeout.
     */
    protected void login(final String passwd, int connectTimeout) throws JSchException {
        session.setUserInfo(new DefaultUserInfo() {
            public String getPassword() {
                return passwd;
            }
        });
        session.connect(connectTimeout);
    }

    protected void login(File prvfile, final String passwdPhrase, int connectTimeout) throws JSchException {
        // The key file is added before connect so that JSch can offer it during authentication.
        jsch.addIdentity(prvfile.getAbsolutePath());
        session.setUserInfo(new DefaultUserInfo() {
            public String getPassphrase() {
                return passwdPhrase;
            } //passwdPhrase will be used do decode the identity key file
        });
        session.connect(connectTimeout);
    }

    public static SshSession createSession(String host, int port, String userName, String passwd) throws JSchException {
        return createSession(host, port, userName, passwd, 0);
    }

    public static SshSession createSession(String host, int port, String userName, String passwd, int connectTimeout) throws JSchException {
        SshSession sshSession = new SshSession(host, port, userName);
        sshSession.login(passwd, connectTimeout);
        return sshSession;
    }

    public static SshSession createSession(String host, int port, String userName, File prvfile, String passwdPhrase) throws JSchException {
        return createSession(host, port, userName, prvfile, passwdPhrase, 0);
    }

    public static SshSession createSession(String host, int port, String userName, File prvfile, String passwdPhrase, int connectTimeout) throws JSchException {
        SshSession sshSession = new SshSession(host, port, userName);
        sshSession.login(prvfile, passwdPhrase, connectTimeout);
        return sshSession;
    }

    public void disconnect() {
        if (session != null) {
            session.disconnect();
        }
    }

    /**
     * Callbacks JSch uses while connecting: promptPassword and promptPassphrase return true, so
     * JSch goes on to ask getPassword or getPassphrase, which the login methods override;
     * promptYesNo returns false, so any yes/no question JSch asks, such as accepting an unknown
     * host key, is answered no.
     */
    public static class DefaultUserInfo implements UserInfo, UIKeyboardInteractive {
        public String getPassword() {
            return null;
        }

        public boolean promptYesNo(String message) {
            return false;
        }

        public String getPassphrase() {
            return null;
        }

        public boolean promptPassphrase(String message) {
            return true;
        }

        public boolean promptPassword(String message) {
            return true;
        }

        public void showMessage(String message) {
        }

        public String[] promptKeyboardInteractive(String destination, String name, String instruction, String[] prompt, boolean[] echo) {
            return null;
        }
    }
}
