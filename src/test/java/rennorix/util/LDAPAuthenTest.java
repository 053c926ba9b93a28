/*
 * Starts an in-memory UnboundID directory on a loopback port chosen by the system. It loads a
 * small tree with one user and checks LDAPAuthen.authenUser. A correct password yields the user's
 * attributes, while a wrong or empty password or an unknown user yields null.
 */
package rennorix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.net.InetAddress;
import java.util.Hashtable;

import org.junit.Test;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

public class LDAPAuthenTest {

	@Test
	public void authenUserChecksPassword() throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
		config.addAdditionalBindCredentials("cn=Directory Manager", "manager");
		// With no schema, the directory skips schema checks, so a person entry may carry uid, mail
		// and the nonstandard userno attribute.
		config.setSchema(null);
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 0, null));
		InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
		server.add("dn: dc=example,dc=com", "objectClass: domain", "dc: example");
		server.add("dn: ou=corp,dc=example,dc=com", "objectClass: organizationalUnit", "ou: corp");
		server.add("dn: ou=deptment,ou=corp,dc=example,dc=com", "objectClass: organizationalUnit", "ou: deptment");
		// The user sits two organizational units below the base, so the lookup must search beneath
		// it rather than bind to a fixed DN.
		server.add("dn: uid=alice,ou=deptment,ou=corp,dc=example,dc=com", "objectClass: person", "uid: alice",
				"userPassword: secret", "mail: alice@example.com", "userno: A0001");
		server.startListening();
		try {
			Hashtable<String, String> env = new Hashtable<String, String>();
			env.put("ssoclientagent.ldapurl", "ldap://localhost:" + server.getListenPort());
			env.put("ssoclientagent.ldapuser", "cn=Directory Manager");
			env.put("ssoclientagent.ldappass", "manager");
			Hashtable<String, String> user = new LDAPAuthen(env).authenUser("alice", "secret");
			assertEquals("alice", user.get("uid"));
			assertEquals("alice@example.com", user.get("mail"));
			// The entry's full DN is returned under the empty-string key.
			assertEquals("uid=alice,ou=deptment,ou=corp,dc=example,dc=com", user.get(""));
			assertNull(new LDAPAuthen(env).authenUser("alice", "wrong"));
			// In LDAP, a simple bind with a name and an empty password is an unauthenticated bind
			// that a directory may accept, so this case must still give null.
			assertNull(new LDAPAuthen(env).authenUser("alice", ""));
			assertNull(new LDAPAuthen(env).authenUser("nobody", "secret"));
		} finally {
			// true also closes client connections that are still open.
			server.shutDown(true);
		}
	}
}
