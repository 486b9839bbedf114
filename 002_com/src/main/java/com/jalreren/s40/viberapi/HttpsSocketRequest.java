/*
 * Sends one HTTP GET over a raw socket or TLS connection built from the inherited url and params,
 * and passes the response body to a listener character by character.
 * sendSocketRequestWithByteResponse drives it in order: openConnection writes the request and
 * keeps the output stream in the inherited outStream, readHeader consumes the header from
 * inStream, then readContent or readChunckedContent reads the body. Each read loop checks the
 * inherited closed flag before every read, so close() stops streaming at the next byte. Any
 * failure is logged and rethrown as ViberCustomErrorException, and the streams and socket are
 * closed in the finally block.
 */
package com.jalreren.s40.viberapi;

import com.jalreren.s40.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.io.SocketConnection;

public class HttpsSocketRequest extends HttpsRequest
{
    /**
     * Both markers are lowercase because the whole header is lowercased before it is searched, so
     * "Content-Length:" and "Transfer-Encoding: chunked" still match.
     */
    private static final String CONTENT_LENGTH = "content-length:";
    private static final String CHUNKED = "chunked";
    
    public HttpsSocketRequest(String aURL)
    {
        super(aURL);
    }
   
    private SocketConnection openConnection() throws IOException, ViberCustomErrorException
    {
        SocketConnection connection = null;
                
        int pos = url.indexOf(':', 0);
        if (-1 == pos)
        {
            throw new ViberCustomErrorException("bad url: " + url);
        }
        
        String type = url.substring(0, pos);
        // Skips the three characters after the scheme's colon, which the parse takes to be "://".
        pos += 3;
        int start = pos;
        pos = url.indexOf('/', start);
        String suffix = "";
        if (-1 == pos) 
        {
            pos = url.length();
        } else
        {
            suffix = url.substring(pos);
        }
        String addrWithPort = url.substring(start, pos);
        
        pos = addrWithPort.indexOf(":");
        String addr = "";
        String port = "";
        String connectionType = "socket";
        // https uses TLS whether or not the URL gives an explicit port.
        if (-1 == pos)
        {
            addr = addrWithPort;
            if (type.equalsIgnoreCase("http"))
            {
                port = "80";
            } else if (type.equalsIgnoreCase("https")) 
            {
                port = "443";
                connectionType = "ssl";
            } else
            {
                throw new ViberCustomErrorException("unsupported connection type: " + type);
            }
            
        } else
        {
            addr = addrWithPort.substring(0, pos);
            port = addrWithPort.substring(pos + 1);            
            // With an explicit port the scheme is not checked further: anything but https is
            // opened as a plain socket.
            if (type.equalsIgnoreCase("https"))
            {
                connectionType = "ssl";
            }
        }
        
        String url = connectionType + "://" + addr + ":" + port;
        String paramStr = "";
        if (params.size() > 0) 
        {            
            try
            {
                paramStr = params.getString();
            }
            catch (Exception ex)
            {
                paramStr = params.getString();
            }
        } 

        // The request is always a GET with a Host header only, ended by an empty line so the
        // server sees the end of the headers.
        String req = "GET " + suffix + "?" + paramStr + " HTTP/1.1\r\nHost: " + addr + "\r\n\r\n";
        out("REQUEST: " + url + "\n" + req);
        
        connection = (SocketConnection)Connector.open(url);
        out("conn opened");
        
        // LINGER lets close() wait up to 5 seconds for unsent data.
        connection.setSocketOption(SocketConnection.LINGER, 5);
        
        // Kept in the inherited field so the finally block of sendSocketRequestWithByteResponse
        // can close it.
        outStream = connection.openDataOutputStream();
        outStream.write(req.getBytes());
        out("writed to stream");
        
        outStream.flush();
        
        return connection;
    }
    
    /**
     * Reads byte by byte, appending every byte as a char to header, status line and line ends
     * included, while nextLine collects the current line without its '\n'; it stops after the
     * first line that is just "\r", or at end of stream or close. Bytes are taken as single chars,
     * not decoded as UTF-8.
     */
    private String readHeader() throws IOException
    {
        String nextLine = "";
        String header = "";
        int ch = 0;
        while (!closed && (ch = inStream.read()) != -1)
        {
            header += (char)ch;
            if (ch == '\n') 
            {                 
                // A '\n' with nothing collected keeps reading; only a line holding "\r" ends the
                // header.
                if (null == nextLine || 0 >= nextLine.length())
                {
                    // skip empty line
                    continue;
                }
                if (nextLine.equals("\r"))
                {
                    // header end
                    break;
                }
                nextLine = "";
            } else 
            {
                // collect the current line
                if (ch > 0)
                {
                    nextLine += (char)ch;
                }
            }
        }
        
        return header;        
    }
    
    /**
     * Each line is decoded as UTF-8 before its characters go to the listener, as in the chunked
     * case; a trailing '\n' is always sent to the listener, even after a short read.
     */
    private String readContent(int aContentLen, final HttpsRequest.IConnectionListener aOutListener)
        throws IOException
    {
        String content = "";
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int ch = 0;
        // aContentLen counts bytes, not characters; the loop also ends at end of stream or once
        // closed is set. With length 5 and body "ab\ncd", the listener gets "ab\n", then "cd",
        // then the extra '\n', and "ab\ncd" is returned.
        for (int i = 0; !closed && (i < aContentLen) && ((ch = inStream.read()) != -1); ++i) 
        {
            line.write(ch);
            if (ch == '\n')
            {
                content += passLine(line, aOutListener);
            }
        }
        content += passLine(line, aOutListener);
        aOutListener.onByteRead('\n');
        
        return content;
    }

    /** Decodes the collected bytes as UTF-8, hands the characters to the listener, empties the buffer. */
    private static String passLine(ByteArrayOutputStream line, final HttpsRequest.IConnectionListener aOutListener)
        throws IOException
    {
        String text = new String(line.toByteArray(), "UTF-8");
        line.reset();
        // Each character goes out as its int char value, so the listener sees decoded characters
        // rather than raw bytes.
        for (int i = 0; i < text.length(); ++i)
        {
            aOutListener.onByteRead(text.charAt(i));
        }
        return text;
    }
    
    /**
     * Reads until end of stream or close without parsing chunk sizes, and always returns "", so
     * only the listener sees the body.
     */
    private String readChunckedContent(final HttpsRequest.IConnectionListener aOutListener)
        throws IOException
    {        
        ByteArrayOutputStream nextLine = new ByteArrayOutputStream();
        int ch = 0;
        
        ByteArrayOutputStream loggingLine = new ByteArrayOutputStream();

        while (!closed && (ch = inStream.read()) != -1) 
        {
            nextLine.write(ch);            
            loggingLine.write(ch);            
            
            if (ch == '\n')
            {
                out("-------------- Line from stream: " + loggingLine.toString());
                loggingLine.reset();
                String data = new String(nextLine.toByteArray(), "UTF-8");
                // Only lines whose first character is '<' are forwarded; chunk-size lines such as
                // "1a\r\n" and blank "\r\n" lines never reach the listener. data is never empty
                // because it ends with '\n'.
                if (data.charAt(0) == '<')
                {
                    for (int i = 0; i < data.length(); ++i)
                    {
                        aOutListener.onByteRead(data.charAt(i));
                    }
                }
                
                nextLine.reset();          
            }
        }
        
        return "";
    }

    public void sendSocketRequestWithByteResponse(final HttpsRequest.IConnectionListener aListener) throws ViberCustomErrorException
    {
        // An explicit listener argument wins over the one set through setListener.
        HttpsRequest.IConnectionListener outListener = (null != aListener) ? aListener : listener;
        
        SocketConnection connection = null;

        try
        {
            connection = openConnection();
            
            inStream = ((InputConnection)connection).openDataInputStream();
            
            // read header
            String header = readHeader().toLowerCase();
            out("header read:\n " + header);
            
            String content = "";
            out("start to read content");
                        
            // Any "chunked" anywhere in the lowercased header selects the chunked reader.
            if (-1 == header.indexOf(CHUNKED))
            {
                // non chunked case
                String slen = CONTENT_LENGTH;
                // For "content-length: 42\r\n" start skips the marker and one space, and end stops
                // before the '\r', giving "42".
                int start = header.indexOf(slen) + slen.length() + 1;
                int end = header.indexOf('\n', start) - 1;
                // If the header has no content-length, the parse fails and the exception is
                // logged and passed on to the caller below.
                int contentLen = Integer.parseInt(header.substring(start,end));
                
                content = readContent(contentLen, outListener);
                
            } else 
            {
                // chunked case
                content = readChunckedContent(outListener);
            }
        
            out("content read:\n " + content);
        }
        catch (Exception ex)
        {
            out("sendSocketRequestWithByteResponse(): " + ex + "\n");
            throw new ViberCustomErrorException("request failed: " + ex);
        }
        finally
        {
            // The socket is a local here, not the inherited connection field, so only this block
            // closes it.
            if (null != inStream)
            {
                try
                {
                    inStream.close();
                }
                catch (Exception ex)
                {
                    out("sendSocketRequestWithByteResponse(): try to close in stream: " + ex);
                }
            }
            if (null != outStream)
            {
                try
                {
                    outStream.close();
                }
                catch (Exception ex)
                {
                    out("sendSocketRequestWithByteResponse(): try to close out stream: " + ex);
                }
            }
            if (null != connection)
            {
                try
                {
                    connection.close();
                }
                catch (Exception ex)
                {
                    out("sendSocketRequestWithByteResponse(): try to close connection: " + ex);
                }
            }
        }
    }
    
    /**
     * Each message is logged twice, the second time with a "STREAMING:" prefix.
     */
    private static void out(final String aMessage)
    {
        Logger.print("HttpsSocketRequest: " + aMessage);
        Logger.print("STREAMING:\n HttpsSocketRequest: " + aMessage);
    }
}
