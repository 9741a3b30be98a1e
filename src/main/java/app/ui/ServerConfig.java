/*
 * Mutable holder for a host and five ports, with defaults set at declaration.
 */
package app.ui;

public final class ServerConfig {
        public String host = "192.168.137.1";

        public int cmdPort = 10000;

        public int dataPort = 10000;

        public int statusPort = 10000;

        public int mediaPort = 10001;

        public int eventPort = 10001;
}
