package callera.sw.util.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.Charsets;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

import callera.sw.util.Util;

/**
 * Base for a server that gives every accepted client a SocketWorker with one thread reading and
 * one writing. Subclasses get the three callbacks below; a client that opens with a matching
 * WebSocket upgrade request is switched to WebSocket framing.
 */
public abstract class SocketServer {
    private static final Logger log = Logger.getLogger(SocketServer.class);

    private final String host;

    /**
     * Setting to 0 auto-selects the port. Set to -1 when the server could not be started.
     * volatile so other threads see the port that the server thread binds.
     */
    private volatile int port;

    private final String url;

    private boolean initialized = false;

    protected final IdentityHashMap<Socket,SocketWorker> clients;

    //set to true in env to debug socket traffic in logs
    private final boolean DEBUG_SOCKETS = Boolean.valueOf(System.getenv("DEBUG_CALLERA_SOCKETS"));

    private static final byte OPCODE_BINARY_FRAME = 0x2;
    private static final byte OPCODE_CONNECTION_CLOSED = 0x8;

    /**
     * Using port 0 causes the socket server to autoselect the port.
     * Otherwise, it tries to create on the given port.
     *
     * @param tryEphemeralPorts: If the given port is not available and tryEphemeralPorts is true, a random port will be used instead. If false, the server will die if the port is in use.
     * @param quietFailure: If the creation of the socket fails, prevent a stack trace from being printed to console.
     */
    public SocketServer(String host, int port, boolean tryEphemeralPorts, boolean quietFailure)
    {   
        this.host = host;
        this.port = port;
        // Host and port are joined with ':', e.g. "localhost" and 8080 give "localhost:8080".
        // It keeps the constructor's port even after auto-selection.
        url = host+":"+port;

        clients = new IdentityHashMap<Socket, SocketWorker>();

        startServer(tryEphemeralPorts, quietFailure);

        if(!DEBUG_SOCKETS)
        {
            log.debug("To see more socket debugging, run with env var DEBUG_CALLERA_SOCKETS=true.");
        }
    }

    public final String getHost()
    {
        return host;
    }

    public final int getPort()
    {
        return port;
    }

    public final String getUrl()
    {
        return url;
    }

    public final IdentityHashMap<Socket,SocketWorker> getClients()
    {
        return clients;
    }

    public final void startServer(boolean tryEphemeralPorts, boolean quietFailure)
    {
        if(initialized)
            return;

        final String cls = getClass().getSimpleName();

        //run the server on its own thread
        Runnable r = new Runnable() {
            @Override
            public void run() {
                while(true)
                {
                    try(ServerSocket serverSocket = new ServerSocket(port))
                    {
                        // Set once the socket is bound, so later startServer calls return at once.
                        initialized = true;

                        // The real port is known only once this thread binds. The constructor
                        // returns before then, so getPort reports 0 until this assignment.
                        if(port == 0)
                        {
                            port = serverSocket.getLocalPort();
                        }

                        log.info(cls + " started on port " + port);

                        while(true)
                        {
                            try
                            {
                                //block and wait until client sends connect request
                                Socket clientSocket = serverSocket.accept();

                                log.info("Client socket connected: " + clientSocket);

                                //start 2 threads to handle input and output
                                SocketWorker sw = new SocketWorker(clientSocket);
                                // Registered before start and clientConnected so _received and
                                // sendDataToClient can find the worker.
                                synchronized(clients)
                                {
                                    clients.put(clientSocket, sw);
                                }
                                sw.start();

                                clientConnected(clientSocket);
                            }
                            catch(IOException e)
                            {
                                log.error(cls + " (port " + port + "): " + e.getMessage(), e);
                            }
                        }
                    }
                    catch(IOException e)
                    {
                        //try to reconfigure to get a working port
                        if(tryEphemeralPorts && port != 0 && e.getMessage().startsWith("Address already in use"))
                        {
                            // Port 0 makes the outer loop retry with an auto-selected port. The
                            // retry depends on the exception message prefix.
                            log.warn(cls + " (port " + port + "): " + e);
                            port = 0;
                        }
                        else
                        {
                            if(quietFailure)
                            {
                                log.warn(cls + " (port " + port + "): " + e);
                            }
                            else
                            {
                                log.error(cls + " (port " + port + "): " + e.getMessage(), e);
                            }
                            // -1 marks that no server is running; the break ends this thread.
                            port = -1;
                            break;
                        }
                    }
                }
            }
        };
        new Thread(r, getClass().getSimpleName()).start();
    }

    public final void sendDataToAllClients(byte[] data)
    {
        // A copy, as workers connect and disconnect on other threads.
        List<SocketWorker> workers;
        synchronized(clients)
        {
            workers = new ArrayList<SocketWorker>(clients.values());
        }
        for(SocketWorker socket : workers)
        {
            socket.sendBytes(data);
        }
    }

    public final void sendDataToClient(Socket socket, byte[] data)
    {
        // For an unknown or disconnected socket get() returns null, and the data is dropped.
        SocketWorker sw;
        synchronized(clients)
        {
            sw = clients.get(socket);
        }
        if(sw != null)
            sw.sendBytes(data);
    }

    public abstract void receivedDataFromClient(Socket socket, byte[] data);
    public abstract void clientConnected(Socket socket);
    public abstract void clientDisconnected(Socket socket);

    /**
     * Handles input and output of a single client on separate threads:
     * -output is driven by sendBytes()
     * -sent data is queued on the server and sent as soon as possible (multiple updates sent in quick succession are sent as a single update)
     */
    public class SocketWorker
    {
        private volatile boolean running = false;
        private SocketInputWorker in;
        private SocketOutputWorker out;

        private Thread inThread;
        private Thread outThread;

        private boolean acceptedFirstMessage = false;
        private boolean isWebsocket = false;
        private boolean websocketHandshakeFinished = false;
        // WebSocket bytes read but not yet a whole frame; only the input thread uses it.
        private byte[] pending = new byte[0];

        public SocketWorker(Socket socket)
        {
            in = new SocketInputWorker(socket);
            out = new SocketOutputWorker(socket, this);

            inThread = new Thread(in);
            outThread = new Thread(out);
        }

        public void start()
        {
            if(running)
                return;

            running = true;
            inThread.start();
            outThread.start();
        }

        public void sendBytes(byte[] data)
        {
            // Before start() and after _disconnected the data is dropped without notice. out is read
            // once, as _disconnected clears it on another thread.
            SocketOutputWorker out = this.out;
            if(!running || out == null)
                return;

            // Same monitor as the output worker's synchronized(this), so an append can't
            // interleave with a write-and-clear. Unsent data is concatenated: 10 queued bytes plus
            // 5 new ones go out as one 15-byte write.
            synchronized(out)
            {
                byte[] toSend = null;

                if(isWebsocket)
                {
                    // The first send to a WebSocket client is the 101 handshake reply, which must
                    // go out unframed. Every later send is framed.
                    if(websocketHandshakeFinished)
                    {
                        toSend = encodeWebSocketData(data);
                    }
                    else
                    {
                        //send a plain text handshake if needed
                        toSend = data;
                        websocketHandshakeFinished = true;
                    }
                }
                else
                {
                    toSend = data;
                }

                if(out.data == null)
                {
                    out.data = toSend;
                }
                else
                {
                    //append to the data that is still queued
                    byte[] newArray = new byte[out.data.length + toSend.length];
                    System.arraycopy(out.data, 0, newArray, 0, out.data.length);
                    System.arraycopy(toSend, 0, newArray, out.data.length, toSend.length);

                    out.data = newArray;
                }
            }
        }
    }

    private class SocketInputWorker implements Runnable
    {
        private Socket socket;
        InputStream is;
        private byte[] data;

        public SocketInputWorker(Socket socket)
        {
            data = new byte[8192];
            this.socket = socket;
        }

        @Override
        public void run() {
            try
            {
                int n = 0;
                is = socket.getInputStream();

                while(true)
                {
                    // Each read of up to 8192 bytes is passed on as one message. Only WebSocket data
                    // is reframed; plain data may hold part of a message or several messages.
                    if((n=is.read(data,0,data.length)) != -1 && !socket.isInputShutdown())
                    {
                        // subarray copies, so reusing the buffer on the next read does not change
                        // data already handed out.
                        _received(socket, ArrayUtils.subarray(data, 0, n), 0);
                        continue;
                    }

                    // End of stream (the client closed the connection) or input shut down.
                    break;
                }
            }
            catch(SocketException e)
            {
                log.info(e.getMessage());
            }
            catch (IOException e)
            {
                log.error(e.getMessage(), e);
            }

            _disconnected(socket);
        }
    }

    private class SocketOutputWorker implements Runnable
    {
        private Socket socket;
        private SocketWorker worker;
        OutputStream os;
        private int pingCount = 0;

        /**
         * volatile so the polling loop sees data stored by sendBytes on another thread.
         */
        private volatile byte[] data;

        public SocketOutputWorker(Socket socket, SocketWorker worker)
        {
            this.socket = socket;
            this.worker = worker;
        }

        @Override
        public void run()
        {
            try
            {
                os = socket.getOutputStream();
            
                while(true)
                {
                    // Polls every 50 ms while nothing is queued.
                    if(data == null && !socket.isOutputShutdown())
                    {
                        //wait a bit before polling again
                        try
                        {
                            Thread.sleep(50);        
                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();
                        }

                        if(data != null)
                        {
                            //new data arrived, so skip the ping to avoid conflicting writes
                            pingCount = 0;
                        }

                        //try to detect a closed socket (client disconnected)
                        if(++pingCount > 20)
                        {
                            pingCount = 0;

                            //use a NOP as the ping
                            byte[] ping = new byte[INT_LENGTH];
                            putInt(ping, 0, 0);

                            ping = worker.isWebsocket ? encodeWebSocketData(ping) : ping;

                            try
                            {
                                IOUtils.write(ping, os);
                            }
                            catch(Exception ex)
                            {
                                break;
                            }
                        }
                    }
                    else
                    {
                        if(socket.isOutputShutdown())
                            break;

                        synchronized(this)
                        {
                            if(DEBUG_SOCKETS)
                            {
                                log.debug("Sending data to socket " + socket + " : " + new String(data));
                            }

                            IOUtils.write(data, os);
                            // Cleared inside the lock so bytes appended by sendBytes are not lost.
                            data = null;
                        }
                    }
                }
            }
            catch (IOException e)
            {
                log.error(e.getMessage(), e);
            }

            _disconnected(socket);
        }
    }

    private void _disconnected(Socket socket)
    {
        // remove returns null when the other worker thread already handled this socket, so
        // clientDisconnected fires once per client.
        SocketWorker sw;
        synchronized(clients)
        {
            sw = clients.remove(socket);
        }
        if(sw == null)
            return;

        log.debug("_disconnected: " + socket);
        
        // Makes sendBytes ignore further data for this client.
        sw.running = false;
        sw.in = null;
        sw.out = null;

        if(!socket.isClosed())
        {
            try
            {
                socket.close();
            }
            catch(IOException e)
            {
                log.error(e.getMessage(), e);
            }
        }

        clientDisconnected(socket);
    }

    /**
     * Do some internal processing on data before passing it on.
     */
    private void _received(Socket socket, byte[] data, int dataOffset)
    {
        SocketWorker sw;
        synchronized(clients)
        {
            sw = clients.get(socket);
        }
        // The other worker thread has already disconnected this client.
        if(sw == null)
            return;

        //handle any decoding for the designated protocol, if necessary
        if(data != null && sw.isWebsocket)
        {
            // A frame may span several reads, and one read may hold several frames: each whole
            // frame is decoded and passed on in turn.
            sw.pending = ArrayUtils.addAll(sw.pending, data);
            long length;
            while((length = getWebSocketFrameLength(sw.pending)) != -1 && length <= sw.pending.length)
            {
                data = decodeWebSocketData(ArrayUtils.subarray(sw.pending, 0, (int)length));
                sw.pending = ArrayUtils.subarray(sw.pending, (int)length, sw.pending.length);
                if(data == null)
                    break;
                _received(socket, sw, data);
            }
            if(data != null)
                return;
        }

        // null means a close frame or malformed WebSocket data; either ends the connection.
        if(data == null)
        {
            _disconnected(socket);
            return;
        }

        _received(socket, sw, data);
    }

    private void _received(Socket socket, SocketWorker sw, byte[] data)
    {
        if(DEBUG_SOCKETS)
        {
            log.debug("Received data from socket " + socket + " : " + new String(data));
        }

        // Only a client's first read is checked for an upgrade request. If it is not a matching
        // upgrade, that same data goes to receivedDataFromClient as ordinary data.
        if(!sw.acceptedFirstMessage)
        {
            sw.acceptedFirstMessage = true;

            if(hasHTTP(data))
            {
                // Starting at the first CRLF leaves out the request line; the header ends at the
                // blank line.
                int headerBegin = indexOf(data, HEADER_BEGIN, 0);
                int headerEnd = indexOf(data, HEADER_END, 0);

                if(headerBegin != -1 && headerEnd != -1 && headerEnd > headerBegin)
                {
                    String header = new String(data, headerBegin, headerEnd - headerBegin, Charsets.UTF_8);

                    //WebSocket protocol handshake
                    List<String> headerLines = new ArrayList<String>(Arrays.asList(header.split("\r\n")));
                    HashMap<String, String> httpHeader = new HashMap<String, String>();
                    Util.putLinesInMap(headerLines, httpHeader, ": ");

                    String ipv4 = Util.getLocalIpv4Address();

                    boolean isWSUpgradeRequest = httpHeader.getOrDefault("Upgrade", "").equals("websocket")
                            && httpHeader.getOrDefault("Connection", "").contains("Upgrade");

                    // The Host must be the local IPv4 address with this server's port, and the
                    // Origin must be localhost or that address on port 18524; otherwise no upgrade
                    // happens.
                    boolean isThisHost = httpHeader.getOrDefault("Host", "").equals(ipv4 + ":" + port);

                    String origin = httpHeader.getOrDefault("Origin", "");
                    boolean localHostOrigin = origin.equals("http://localhost:" + 18524);
                    boolean localIPOrigin = origin.equals("http://" + ipv4 + ":" + 18524);

                    if(isWSUpgradeRequest && isThisHost && (localHostOrigin || localIPOrigin))
                    {
                        // Set before sending the reply, so sendBytes treats the reply as the
                        // unframed handshake.
                        sw.isWebsocket = true;
                        String key = httpHeader.get("Sec-WebSocket-Key");
                        key += WEBSOCKET_GUID;
                        // The accept key is the base64 of SHA-1 over the client key plus the fixed
                        // GUID, as the WebSocket handshake requires.
                        key = Base64.getEncoder().encodeToString(Util.getSHA1HashBytes(key));

                        byte[] response = generateHTTPHeader("HTTP/1.1 101 Switching Protocols",
                                "Connection", "Upgrade",
                                "Upgrade", "websocket",
                                "Sec-WebSocket-Accept", key);

                        sendDataToClient(socket, response);
                        return;
                    }
                }
            }
        }

        receivedDataFromClient(socket, data);
    }

    private boolean hasHTTP(byte[] data)
    {
        int firstLineBreak = ArrayUtils.indexOf(data, (byte)'\n');
        if(firstLineBreak != -1)
        {
            String firstLine = new String(data, 0, firstLineBreak).trim();
            if(firstLine.startsWith("GET") && firstLine.contains("HTTP"))
                return true;
        }

        return false;
    }

    private static byte[] decodeWebSocketData(byte[] data)
    {
        int i = 0;

        if(data.length < 2)
        {
            log.error("Unexpected WebSocket data: " + new String(data));
            return null;
        }

        //first bit
        boolean fin = ((data[i] >> 7) & 0x1) == 1;

        byte opcode = (byte)((data[i]) & 0xf);

        //second byte
        boolean maskedPayload = ((data[++i] >> 7) & 0x1) == 1;
        
        //get data length (7, 16, or 64 bits)
        long payloadLength = data[i] & 0b1111111;

        // 126 means the real length is in the next 2 bytes; 127 means it is in the next 8. Both
        // are read big-endian from byte 2.
        if(payloadLength > 125)
        {
            if(payloadLength == 126)
            {
                if(data.length < 4)
                {
                    log.error("Unexpected WebSocket data: " + new String(data));
                    return null;
                }
                payloadLength = getLong(data, 2, 2);
                i += 2;
            }
            else if(payloadLength == 127)
            {
                if(data.length < 10)
                {
                    log.error("Unexpected WebSocket data: " + new String(data));
                    return null;
                }
                payloadLength = getLong(data, 2, 8);
                i += 8;
            }
        }

        // Moves i past the length byte(s) to the mask key: index 2 for short lengths, 4 after a
        // 16-bit length, 10 after a 64-bit length.
        ++i;

        // Only a single final, masked, binary frame is decoded. Text frames and continuation
        // fragments fall through to the error branch and disconnect the client.
        if(fin && opcode == OPCODE_BINARY_FRAME && maskedPayload)
        {
            // A negative length, which happens when a 64-bit length has its top bit set, is
            // rejected. So is a payload longer than the data given.
            if(payloadLength < 0 || i + 4 > data.length || payloadLength > data.length - i - 4)
            {
                log.error("Unexpected WebSocket data length: " + payloadLength);
                return null;
            }

            //get 4 bytes of decode key to apply to data
            byte[] decodeKey = ArrayUtils.subarray(data, i, i+4);
            i += 4;

            byte[] decoded = new byte[(int)payloadLength];
            for(int ki = 0; ki < payloadLength; ++ki)
            {
                // The 4-byte key repeats over the payload.
                decoded[ki] = (byte)(data[i] ^ decodeKey[ki % 4]);
                ++i;
            }

            return decoded;
        }
        else if(opcode == OPCODE_CONNECTION_CLOSED)
        {
            log.info("WebSocket closed.");
            return null;
        }
        else
        {
            log.error("Unexpected WebSocket data: " + new String(data));
            return null;
        }
    }

    /**
     * The whole length (header, mask key and payload) of the frame that data begins with, or -1
     * while its header is incomplete.
     */
    private static long getWebSocketFrameLength(byte[] data)
    {
        int lengthBytes = data.length < 2 ? 0 : (data[1] & 0b1111111) == 126 ? 2 : (data[1] & 0b1111111) == 127 ? 8 : 0;
        if(data.length < 2 + lengthBytes)
            return -1;

        long payloadLength = lengthBytes == 0 ? data[1] & 0b1111111 : getLong(data, 2, lengthBytes);
        return 2 + lengthBytes + (((data[1] >> 7) & 0x1) == 1 ? 4 : 0) + payloadLength;
    }

    private static byte[] encodeWebSocketData(byte[] data)
    {
        // Up to 125 bytes fits in the 7-bit length; up to 65535 use marker 126 plus 16 bits, longer
        // payloads marker 127 plus 64 bits. For example, 300 bytes gives the header 0x82 0x7E 0x01
        // 0x2C and a 304-byte frame. Server frames are never masked.
        int payloadInfoLength = 1;
        if(data.length > 65535)
        {
            payloadInfoLength += 8; //8 bytes for 64-bit unsigned int
        }
        else if(data.length > 125)
        {
            payloadInfoLength += 2; //2 bytes for 16-bit unsigned int
        }

        byte[] encoded = new byte[1 + data.length + payloadInfoLength];

        //FIN bit set, binary frame opcode
        encoded[0] = (byte)0b10000010;

        //rest of second byte
        //<0-125 bytes
        encoded[1] = (byte)(payloadInfoLength == 1 ? data.length : payloadInfoLength == 3 ? 126 : 127);

        //2-byte unsigned int
        if(payloadInfoLength == 3)
        {
            putShort(encoded, 2, data.length);
        }
        //8-byte unsigned int, its top 4 bytes 0
        else if(payloadInfoLength == 9)
        {
            putInt(encoded, 6, data.length);
        }

        System.arraycopy(data, 0, encoded, 1 + payloadInfoLength, data.length);

        return encoded;
    }

    private static final byte[] HEADER_BEGIN = "\r\n".getBytes(Charsets.UTF_8);
    private static final byte[] HEADER_END = "\r\n\r\n".getBytes(Charsets.UTF_8);
    private static final String WEBSOCKET_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";

    protected static final int INT_LENGTH = 4;

    //finds the first occurrence of target in array, starting at offset
    private static int indexOf(byte[] array, byte[] target, int offset)
    {
        // The bound keeps i+j inside array; an empty target matches at offset.
        outer:
        for(int i = offset; i < array.length - target.length + 1; ++i)
        {
            for(int j = 0; j < target.length; ++j)
            {
                if(array[i+j] != target[j])
                {
                    continue outer;
                }
            }

            return i;
        }

        return -1;
    }

    /**
     * checkPairs alternates key, value; every key must be present with exactly that value. An odd
     * count returns false.
     */
    protected static boolean checkKeyValues(Map<String, String> map,  String... checkPairs)
    {
        if(checkPairs.length % 2 != 0)
        {
            log.error("Invalid checkPairs: " + StringUtils.join(checkPairs, ", "));
            return false;
        }

        for(int i = 0; i < checkPairs.length; i+=2)
        {
            if(!map.containsKey(checkPairs[i]) || !map.get(checkPairs[i]).equals(checkPairs[i+1]))
                return false;
        }

        return true;
    }

    /**
     * keyValues alternates name, value; an odd count returns null. The output ends with the blank
     * line that closes an HTTP header.
     */
    protected static byte[] generateHTTPHeader(String asHTTPResponse, String... keyValues)
    {
        if(keyValues.length % 2 != 0)
        {
            log.error("Invalid checkPairs: " + StringUtils.join(keyValues, ", "));
            return null;
        }

        StringBuilder sb = new StringBuilder();

        if(asHTTPResponse != null)
        {
            sb.append(asHTTPResponse).append("\r\n");
        }

        for(int i = 0; i < keyValues.length; i+=2)
        {
            sb.append(keyValues[i]).append(": ").append(keyValues[i+1]).append("\r\n");
        }

        sb.append("\r\n");

        return sb.toString().getBytes(Charsets.UTF_8);
    }

    protected static byte[] generateHTTPHeader(String asHTTPResponse, Map<String, String> keyValues)
    {
        StringBuilder sb = new StringBuilder();

        if(asHTTPResponse != null)
        {
            sb.append(asHTTPResponse).append("\r\n");
        }

        for(Map.Entry<String, String> entry : keyValues.entrySet())
        {
            sb.append(entry.getKey()).append(": ").append(entry.getValue()).append("\r\n");
        }

        sb.append("\r\n");

        return sb.toString().getBytes(Charsets.UTF_8);
    }

    /**
     * Big-endian: 300 becomes 00 00 01 2C.
     */
    protected static void putInt(byte[] bytes, int index, int value)
    {
        bytes[index+0] = (byte)(value >> 24);
        bytes[index+1] = (byte)(value >> 16);
        bytes[index+2] = (byte)(value >> 8);
        bytes[index+3] = (byte)value;
    }

    protected static void putShort(byte[] bytes, int index, int value)
    {
        bytes[index+0] = (byte)(value >> 8);
        bytes[index+1] = (byte)(value);
    }

    /**
     * Does not protect against any of the pitfalls of converting a variable-length value into a primitive (signed) long.
     */
    protected static long getLong(byte[] bytes, int offset, int length)
    {
        long value = 0;
        int shift = length-1;

        for(int i = offset; i < offset+length; ++i)
        {
            value += (long)(bytes[i] & 0xff) << 8*shift--;
        }

        return value;
    }
}
