/*
 * Stand-in for the RADIUS server of the RADIUS login, accounting and test: the tinyradius server classes on localhost,
 * answering Access-Request (PAP or CHAP) with Access-Accept for the one user and password it was started with
 * (Access-Reject otherwise) and every Accounting-Request with Accounting-Response, for clients that know the shared
 * secret. The tinyradius server logs every request it receives and its answer.
 * Start: java -jar radius-server-exec.jar auth-port acct-port shared-secret user password
 */
package net.dravevan.stubs.radius;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.tinyradius.util.RadiusServer;

public class RadiusServerStandIn extends RadiusServer {

    private final String sharedSecret;
    private final String user;
    private final String password;

    public RadiusServerStandIn(int authPort, int acctPort, String sharedSecret, String user, String password) {
        this.sharedSecret = sharedSecret;
        this.user = user;
        this.password = password;
        setListenAddress(InetAddress.getLoopbackAddress());
        setAuthPort(authPort);
        setAcctPort(acctPort);
    }

    public static void main(String[] args) {
        RadiusServerStandIn standIn = new RadiusServerStandIn(Integer.parseInt(args[0]), Integer.parseInt(args[1]), args[2], args[3], args[4]);
        standIn.start(true, true);
        System.out.println("RADIUS stand-in on localhost, authentication port " + args[0] + ", accounting port " + args[1]);
    }

    @Override
    public String getSharedSecret(InetSocketAddress client) {
        return sharedSecret;
    }

    @Override
    public String getUserPassword(String userName) {
        return user.equals(userName) ? password : null;
    }
}
