/*
 * Serializable pair of a user name and a password. The setters return this so calls chain, e.g.
 * new UserPassword().setUser(u).setPassword(p).
 */
package cmn.security.dto;

import java.io.Serializable;

/**
 * A user name and its password.
 */
public class UserPassword implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String user;
	private String password;

	public String getUser()
	{
		return user;
	}

	public UserPassword setUser(String user)
	{
		this.user = user;
		return this;
	}

	public String getPassword()
	{
		return password;
	}

	public UserPassword setPassword(String password)
	{
		this.password = password;
		return this;
	}
}
