// Starts the stand-ins for the hosts this machine lacks: the cloud server (CloudServer) and, as they
// join, the plug modules. Usage: java -cp <classes> stubs.Main [cloud port, default 18080]
// [module ...]: each module MAC or MAC/HARDVERSION/SOFTVERSION, run by ModuleStub on 127.0.0.2:38899.
// With -Dwifi.ssid=SSID [-Dwifi.pwd=PASSWORD] the modules also wait for smart config of that Wi-Fi
// (SmartConfigStub on 127.0.0.2:48899).
package stubs;

public class Main {
	public static void main(String[] args) throws Exception {
		int first = args.length > 0 && args[0].matches("\\d{1,5}") ? 1 : 0;
		int port = first == 1 ? Integer.parseInt(args[0]) : 18080;
		CloudServer.start(port);
		System.out.println("cloud stand-in: http://127.0.0.1:" + port + CloudServer.CONTEXT);
		if (args.length > first) {
			String[] modules = java.util.Arrays.copyOfRange(args, first, args.length);
			ModuleStub.start(ModuleStub.IP, ModuleStub.PORT, modules);
			System.out.println("module stand-ins on " + ModuleStub.IP + ":" + ModuleStub.PORT + ": " + String.join(" ", modules));
			String ssid = System.getProperty("wifi.ssid");
			if (ssid != null) {
				String[] macs = new String[modules.length];
				for (int i = 0; i < modules.length; i++) {
					macs[i] = modules[i].split("/")[0];
				}
				SmartConfigStub.start(ModuleStub.IP, SmartConfigStub.PORT, ssid, System.getProperty("wifi.pwd", ""), macs);
				System.out.println("smart config stand-in on " + ModuleStub.IP + ":" + SmartConfigStub.PORT + " for Wi-Fi " + ssid);
			}
		}
	}
}
