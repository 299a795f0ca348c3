/*
 * Configures the org.jupnp UPnP stack for a phone that only controls devices: HTTP requests go
 * through HttpURLConnection, the stream server does nothing, and an optional "host:port" search
 * target takes SSDP searches meant for the multicast group, with a loopback target also limiting
 * the interfaces to loopback IPv4.
 */
package org.teleal.cling.android;

import org.jupnp.DefaultUpnpServiceConfiguration;
import org.jupnp.model.message.OutgoingDatagramMessage;
import org.jupnp.model.message.StreamRequestMessage;
import org.jupnp.model.message.StreamResponseMessage;
import org.jupnp.model.message.UpnpHeaders;
import org.jupnp.model.message.UpnpMessage;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.transport.Router;
import org.jupnp.transport.spi.DatagramIO;
import org.jupnp.transport.spi.DatagramProcessor;
import org.jupnp.transport.spi.MulticastReceiver;
import org.jupnp.transport.spi.MulticastReceiverConfiguration;
import org.jupnp.transport.spi.NetworkAddressFactory;
import org.jupnp.transport.spi.StreamClient;
import org.jupnp.transport.spi.StreamClientConfiguration;
import org.jupnp.transport.spi.StreamServer;
import org.jupnp.transport.spi.StreamServerConfiguration;
import org.jupnp.transport.impl.DatagramIOConfigurationImpl;
import org.jupnp.transport.impl.DatagramIOImpl;
import org.jupnp.transport.impl.NetworkAddressFactoryImpl;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * Stand-in for the Cling library's Android configuration of the UPnP stack (org.jupnp). The
 * transports are plain Java: HTTP through HttpURLConnection, no HTTP server (this app only
 * controls devices), and the SSDP search goes to the multicast group or, when a search target
 * "host:port" is given, to that address alone; a loopback target uses the loopback interface.
 */
public class AndroidUpnpServiceConfiguration extends DefaultUpnpServiceConfiguration {

    private final InetSocketAddress target;

    /**
     * The search target has no counterpart in the library's class; null or empty keeps the
     * multicast search.
     */
    public AndroidUpnpServiceConfiguration(String searchTarget) {
        super(0, 0, false);
        if (searchTarget == null || searchTarget.isEmpty()) {
            target = null;
        } else {
            int colon = searchTarget.lastIndexOf(':');
            target = new InetSocketAddress(searchTarget.substring(0, colon), Integer.parseInt(searchTarget.substring(colon + 1)));
        }
    }

    private boolean unicast() {
        return target != null && !target.getAddress().isMulticastAddress();
    }

    @Override
    protected NetworkAddressFactory createNetworkAddressFactory(int streamListenPort, int multicastResponsePort) {
        final boolean loopback = target != null && target.getAddress().isLoopbackAddress();
        return new NetworkAddressFactoryImpl(streamListenPort, multicastResponsePort) {
            @Override
            protected boolean isUsableNetworkInterface(NetworkInterface iface) throws Exception {
                return loopback ? iface.isUp() && iface.isLoopback() : super.isUsableNetworkInterface(iface);
            }

            @Override
            protected boolean isUsableAddress(NetworkInterface iface, InetAddress address) {
                return loopback ? address instanceof Inet4Address && address.isLoopbackAddress() : super.isUsableAddress(iface, address);
            }
        };
    }

    @Override
    public MulticastReceiver createMulticastReceiver(NetworkAddressFactory factory) {
        if (!unicast()) {
            return super.createMulticastReceiver(factory);
        }
        // A unicast target answers to the search socket; nothing listens on the group.
        return new MulticastReceiver() {
            public void init(NetworkInterface iface, Router router, NetworkAddressFactory f, DatagramProcessor p) {
            }

            public void stop() {
            }

            public MulticastReceiverConfiguration getConfiguration() {
                return null;
            }

            public void run() {
            }
        };
    }

    @Override
    public DatagramIO createDatagramIO(NetworkAddressFactory factory) {
        return new DatagramIOImpl(new DatagramIOConfigurationImpl()) {
            @Override
            public synchronized void send(OutgoingDatagramMessage message) {
                DatagramPacket packet = datagramProcessor.write(message);
                if (unicast() && message.getDestinationAddress().isMulticastAddress()) {
                    packet.setSocketAddress(target);
                }
                send(packet);
            }
        };
    }

    @Override
    public StreamServer createStreamServer(NetworkAddressFactory factory) {
        // Unlike the library's, this server binds nothing and reports port 0, so no incoming HTTP
        // such as event notifications can arrive.
        return new StreamServer() {
            public void init(InetAddress address, Router router) {
            }

            public int getPort() {
                return 0;
            }

            public void stop() {
            }

            public StreamServerConfiguration getConfiguration() {
                return null;
            }

            public void run() {
            }
        };
    }

    @Override
    public StreamClient createStreamClient() {
        return new UrlStreamClient();
    }

    /** Sends each UPnP HTTP request (descriptions, SOAP calls) with HttpURLConnection. */
    class UrlStreamClient implements StreamClient<StreamClientConfiguration> {

        public StreamResponseMessage sendRequest(StreamRequestMessage request) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) request.getUri().toURL().openConnection();
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(10000);
                connection.setRequestMethod(request.getOperation().getHttpMethodName());
                for (Map.Entry<String, List<String>> header : request.getHeaders().entrySet()) {
                    for (String value : header.getValue()) {
                        connection.addRequestProperty(header.getKey(), value);
                    }
                }
                if (request.hasBody()) {
                    connection.setDoOutput(true);
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(request.getBodyBytes());
                    }
                }
                int code = connection.getResponseCode();
                InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                if (in != null) {
                    try (InputStream stream = in) {
                        byte[] buffer = new byte[4096];
                        for (int n; (n = stream.read(buffer)) > 0; ) {
                            body.write(buffer, 0, n);
                        }
                    }
                }
                StreamResponseMessage response = new StreamResponseMessage(new UpnpResponse(code, connection.getResponseMessage()));
                Map<String, List<String>> headers = new HashMap<>(connection.getHeaderFields());
                headers.remove(null);
                response.setHeaders(new UpnpHeaders(headers));
                if (body.size() > 0) {
                    if (response.isContentTypeMissingOrText()) {
                        response.setBodyCharacters(body.toByteArray());
                    } else {
                        response.setBody(UpnpMessage.BodyType.BYTES, body.toByteArray());
                    }
                }
                return response;
            } catch (Exception e) {
                return null;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        public void stop() {
        }

        public StreamClientConfiguration getConfiguration() {
            final ExecutorService executor = getSyncProtocolExecutorService();
            return new StreamClientConfiguration() {
                public ExecutorService getRequestExecutorService() {
                    return executor;
                }

                public int getTimeoutSeconds() {
                    return 10;
                }

                public int getRetryIterations() {
                    return 1;
                }

                public int getLogWarningSeconds() {
                    return 5;
                }

                public int getRetryAfterSeconds() {
                    return 60;
                }

                public String getUserAgentValue(int majorVersion, int minorVersion) {
                    return "Android UPnP/" + majorVersion + "." + minorVersion;
                }
            };
        }
    }
}
