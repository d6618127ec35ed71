package Game;

import javax.microedition.midlet.MIDlet;

/**
 * Test host: starts MicroEmulator headless in this JVM (system class loader, in-memory RMS)
 * with this class as its MIDlet, so that tests run the real MIDP, MMAPI and RMS classes.
 */
public class Emulator extends MIDlet {

    private static volatile boolean started;

    public static synchronized void start() throws InterruptedException {
        if (started) {
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                org.microemu.app.Main.main(new String[] {"--headless", "--usesystemclassloader",
                        "--rms", "memory", Emulator.class.getName()});
            }
        }).start();
        for (int i = 0; i < 200 && !started; i++) {
            Thread.sleep(50);
        }
        if (!started) {
            throw new IllegalStateException("MicroEmulator did not start");
        }
    }

    protected void startApp() {
        started = true;
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
