/*
 * Authenticates a user against an LDAP directory in two steps. getAttributeByUid searches under
 * the person root with the service account for the entry whose uid matches, collecting its
 * attributes and DN. authenUser then rebinds as that DN with the given password. Host, bind user
 * and password come from the ssoclientagent keys of the env table given to the constructor, which
 * getConnection copies into the standard JNDI keys on every call, so that one table is changed and
 * shared by all calls. A successful login returns the attribute table; every failure path ends in
 * null.
 */
package rennorix.util;

import java.util.Hashtable;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Control;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

public class LDAPAuthen {
	// ----------------------------ldap配置信息-----------------------------------
	// 设置ldap 工厂类,目前只支持com.sun.jndi.ldap.LdapCtxFactory
	public String INITIAL_CONTEXT_FACTORY = "com.sun.jndi.ldap.LdapCtxFactory";
	// 设置ldap 用户机（ip或者主机地址）, port:LDAP的默认连接端口:389
	public String PROVIDER_URL = "ldap://localhost:389";
	// 设置默认用户，访问授权数据
	public String SECURITY_PRINCIPAL = "cn=Directory Manager";
	// 设置访问授权数据用户 的密码
	public String SECURITY_CREDENTIALS = "<LDAP_PASSWORD>";

	// 证书的加密方式 ==》none: 匿名验证方式
	// Simple: 明文验证方式
	public String SECURITY_AUTHENTICATION = "simple";

	// 设置要返回的节点属性
	public String[] personAttribute = { "", // dn
			"uid", // 用户uid（或者帐号）
			"userno", // 用户号 （如A0001,B0001之类）
			"",
			"accountstatu", // 状态
			"businessCategory", // 用户组名称
			"mail",
			"roledns",
			"utrustpwd"
	};

	// ldap dn 中的根节点
	private String personRootDn = "ou=deptment,ou=corp,dc=example,dc=com";
	/**
	 * Marker in the filter template that the escaped uid replaces.
	 */
	private String uidPlaceholder = ":uid:";
	/**
	 * For example, uid a*b yields (&(objectClass=person)(uid=a\2ab)), so the star cannot act as a
	 * wildcard.
	 */
	private String filter = "(&(objectClass=person)(uid=" + uidPlaceholder + "))";

	private Hashtable<String, String> env;

	public LDAPAuthen(Hashtable<String, String> env) {
		this.env = env;
	}
	
	protected LdapContext getConnection() throws Exception {
		// Only the factory and the authentication type come from this class's fields; the URL,
		// bind user and password are read from the env keys ssoclientagent.ldapurl, ldapuser and
		// ldappass.
		env.put(Context.INITIAL_CONTEXT_FACTORY, INITIAL_CONTEXT_FACTORY);
		env.put(Context.PROVIDER_URL, env.get("ssoclientagent.ldapurl"));
		env.put(Context.SECURITY_AUTHENTICATION, SECURITY_AUTHENTICATION);
		env.put(Context.SECURITY_PRINCIPAL, env.get("ssoclientagent.ldapuser"));
		env.put(Context.SECURITY_CREDENTIALS, env.get("ssoclientagent.ldappass"));

		/**
		 * 连接池配置
		 */
		env.put("com.sun.jndi.ldap.connect.pool", "true");
		env.put("com.sun.jndi.ldap.connect.pool.timeout", "");
		// JNDI connection pooling keeps 10 connections as the preferred size and at most 100,
		// which are shared by the short-lived contexts this class opens.
		env.put("com.sun.jndi.ldap.connect.pool.prefsize", "10");
		env.put("com.sun.jndi.ldap.connect.pool.maxsize", "100");

		return new InitialLdapContext(env, null);
	}

	protected void close(DirContext connection) {
		if (connection != null)
			try {
				connection.close();
				// Setting the parameter to null does not affect the caller's reference.
				connection = null;
			} catch (NamingException e) {
				// If close fails, one more close is tried before both traces are printed.
				try {
					connection.close();
				} catch (NamingException ex) {
					ex.printStackTrace();
				}
				e.printStackTrace();
			}
	}

	public Hashtable<String, String> authenUser(String username, String password) throws Exception {
		// An empty password would make a simple bind unauthenticated, which LDAP servers accept
		// without checking any password, so it is refused before any connection opens.
		if (password == null || "".equals(password)) {
			return null;
		}
		// This service-account context is later rebound as the user and then back again.
		LdapContext ctx = getConnection();
		try {
			// getAttributeByUid opens its own connection; it returns an empty table when nothing
			// matches and null when the search fails.
			Hashtable<String, String> table = this.getAttributeByUid(username);
			if (table != null) {
				// The DN is stored under the empty-string key; when no entry matched it is absent,
				// and the method falls through to return null.
				if (table.get("") != null) {
					String userDN = table.get("");

					Control[] connCtls = new Control[] {};
					ctx.addToEnvironment(Context.SECURITY_PRINCIPAL, userDN);
					ctx.addToEnvironment(Context.SECURITY_CREDENTIALS, password);
					// reconnect performs a fresh bind with the user's DN and password; a wrong
					// password throws AuthenticationException, which is caught below and leads to
					// null.
					ctx.reconnect(connCtls);
					
					// The finally block still runs before this table reaches the caller.
					return table;
				}
			} else {
				return null;
			}
		} catch (AuthenticationException e) {
		} catch (NamingException e) {
			ctx = null;
			e.printStackTrace();
		} finally {
			// Rebinding as the service account restores the context's original identity before it
			// is closed.
			ctx.addToEnvironment(Context.SECURITY_PRINCIPAL,
					env.get("ssoclientagent.ldapuser"));
			ctx.addToEnvironment(Context.SECURITY_CREDENTIALS,
					env.get("ssoclientagent.ldappass"));
			ctx.reconnect(ctx.getConnectControls());
			ctx.close();
		}
		return null;
	}

	/**
	 * Runs a subtree search from personRootDn and merges every match into one table: each
	 * attribute's first value under its ID, plus the entry's full DN. When several entries match,
	 * later ones overwrite earlier keys.
	 */
	private Hashtable<String, String> getAttributeByUid(String uid) {
		Hashtable<String, String> attributes = new Hashtable<String, String>();

		DirContext ctx = null;
		NamingEnumeration answer = null;
		try {
			ctx = this.getConnection();

			SearchControls searchControls = new SearchControls();
			searchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);
			searchControls.setReturningAttributes(personAttribute);
			answer = ctx.search(personRootDn, filter.replace(uidPlaceholder, escapeFilterValue(uid)),
					searchControls);
			while (answer.hasMore()) {
				SearchResult result = (SearchResult) answer.next();
				NamingEnumeration<? extends Attribute> attrs = result
						.getAttributes().getAll();
				while (attrs.hasMore()) {
					Attribute attr = attrs.next();
					// attr.get() returns only the first value of a multi-valued attribute, and a
					// non-String value fails the cast, which makes the method return null.
					attributes.put(attr.getID(), (String) attr.get());
				}
				attributes.put("", result.getNameInNamespace());
			}

			return attributes;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (ctx != null) {
				try {
					ctx.close();
				} catch (NamingException e) {
					e.printStackTrace();
				}
			}
		}
		// Reached only after an exception, including a null uid, for which replace throws.
		return null;
	}

	// 转义 LDAP 过滤器中的特殊字符
	private static String escapeFilterValue(String value) {
		if (value == null) {
			return null;
		}
		// Each special filter character becomes a backslash plus two hex digits, in a single pass,
		// so inserted backslashes are not escaped again; for example, x(y becomes x\28y.
		StringBuilder sb = new StringBuilder();
		for (char c : value.toCharArray()) {
			switch (c) {
			case '\\':
				sb.append("\\5c");
				break;
			case '*':
				sb.append("\\2a");
				break;
			case '(':
				sb.append("\\28");
				break;
			case ')':
				sb.append("\\29");
				break;
			case '\0':
				sb.append("\\00");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
