// Starts the stand-ins for the hosts this machine lacks: the cloud server (CloudServer) and, as they
// join, the plug modules. Usage: java -cp <classes> stubs.Main [cloud port, default 18080]
package stubs;

public class Main {
	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
		CloudServer.start(port);
		System.out.println("cloud stand-in: http://127.0.0.1:" + port + CloudServer.CONTEXT);
	}
}
