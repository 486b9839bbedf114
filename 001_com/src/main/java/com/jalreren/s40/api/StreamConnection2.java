/*
 * sendRequest drives one request: connect parses the url, opens a socket and writes a GET request,
 * and the headers are then read byte by byte up to the blank line. A chunked response goes to
 * readChunked, which splits the decoded text into CRLF-ended lines and hands each to lineRead.
 * lineRead assembles one element across lines and chunk sizes in body, closingTag and state, and
 * processLine forwards the element to target. Any other response goes to readFixed, which passes
 * Content-Length bytes to the sink one at a time. Every read refreshes lastActivity, which
 * getLastActivity returns under the same lock.
 */
package com.jalreren.s40.api;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

/**
* Streams an HTTP response over a raw socket connection and passes complete
* elements of the response body on to the response sink.
*/

public final class StreamConnection2 extends HttpRequest {

    /**
     * Element text gathered so far across lines; emptied by processLine.
     */
    private String body = "";
    private long lastActivity = 0;
    /**
     * Tag name of the open element; empty means no element is open.
     */
    private String closingTag = "";
    /**
     * Counts lines seen since the element opened; odd values mark chunk-size lines, which are
     * skipped.
     */
    private int state = 0;
    /**
     * Sink that receives the elements of the chunked body being read.
     */
    private StreamConnectionListener target;

    public StreamConnection2(String url) {
        super(url);
        // lastActivity starts at construction time rather than zero.
        touch();
    }

    private SocketConnection connect() throws Exception {

        String baseUrl, resource;
        String host;
        String port;
        SocketConnection sc = null;
        String request = "";
        String token = "";
        String cType = "socket";    // "socket" or "ssl"
        String fullUrl = "";

        /** parse url: */
        int pos;
        int startIndx = 0;
        int endIndx = -1;
        if ((pos = url.indexOf(':', startIndx)) == -1) {
            throw new NetworkException("bad url: " + url);
        }

        String type = url.substring(0, pos);
        startIndx = pos + 3;
        endIndx = url.indexOf('/', startIndx);

        if (endIndx == -1) {
            endIndx = url.length();
            resource = "";
        } else {
            resource = url.substring(endIndx);
        }

        baseUrl = url.substring(startIndx, endIndx);

        if ((pos = baseUrl.indexOf(":")) == -1) {
            host = baseUrl;
            if (type.equalsIgnoreCase("http"))
                port = "80";
            else if (type.equalsIgnoreCase("https")) {
                port = "443";
                cType = "ssl";
            } else {
                throw new NetworkException("unsupported connection type: " + type);
            }
        } else {
            host = baseUrl.substring(0, pos);
            port = baseUrl.substring(pos + 1);
        }

        fullUrl = cType + "://" + host + ":" + port;

        /** get the query string: */
        if(params.getCount()>0){
            // A failing getEncodedData is tried once more; a second failure propagates out of
            // connect.
            try {
                token = params.getEncodedData();
            } catch (Exception ex) {
                token = params.getEncodedData();
            }
        }
        // The parameters are sent as the whole query string, so with none the request line ends
        // in "?".
        request =
            "GET " + resource + "?" + token + " HTTP/1.1\r\n" +
            "Host: " + host + "\r\n" +
            "\r\n";

        // Only a Host header is sent, as HTTP/1.1, so the server may answer chunked or with
        // Content-Length, the two cases sendRequest handles.
        sc = (SocketConnection)Connector.open(fullUrl);
        sc.setSocketOption(SocketConnection.LINGER , 5);
        outputStream = sc.openDataOutputStream();
        outputStream.write(request.getBytes());
        outputStream.flush();
        return sc;
    }

    /**
     * Each byte is passed as a char without charset decoding, so a multi-byte UTF-8 character
     * arrives as several calls. A final '\n' is always sent, also when the read is cancelled or
     * the stream ends early.
     */
    private void readFixed(int length, StreamConnectionListener sink) throws IOException {
        int count = 0;
        int ch;
        while (!cancelled && count < length && (ch = inputStream.read()) != -1) {
            sink.onByte((char)ch);
            count++;
            touch();
        }
        sink.onByte('\n');
    }

    /**
     * Lines end only at CRLF, and a bare '\n' is replaced by a space, so "<a/>" plus LF, CR, LF
     * yields the line "<a/> ". This is why lineRead matches endings with a trailing space.
     * Chunk-size lines come through as ordinary lines.
     */
    private void readChunked(){

        char[] buff = new char[8192];
        int in;
        boolean isEndFlag = false;
        int offset = 0;      // where the next read lands in buff
        int lineOffset = 0;  // start of the current, unfinished line
        int read = 8192;     // free space left in buff
        try {
            Reader mInputStreamReader = new InputStreamReader(inputStream, "UTF-8");
            while (!isEndFlag && (in = mInputStreamReader.read(buff, offset, read)) != -1) {
                int filled = in + offset;
                for (int pos = 0; !isEndFlag && pos < filled; pos++) {
                    if (buff[pos] == '\n' && buff[pos - 1] == '\r') {
                        String line = new String(buff, lineOffset, pos - lineOffset - 1);
                        isEndFlag = lineRead(line);
                        lineOffset = pos + 1;
                    } else if (buff[pos] == '\n'){
                          buff[pos] = ' ';
                    }
                }
                // The unfinished tail moves to the start and the next read appends after it: with
                // filled 8192 and lineOffset 8000, 192 chars move, offset becomes 192 and read
                // becomes 8000.
                if (lineOffset < filled) {
                    // keep the unfinished line at the start of the buffer
                    if (filled - lineOffset == buff.length) {
                        // A line that fills the whole buffer doubles it from 8192 to 16384 chars,
                        // leaving 8192 free for the next read.
                        char[] grown = new char[buff.length * 2];
                        System.arraycopy(buff, 0, grown, 0, filled);
                        buff = grown;
                    }
                    System.arraycopy(buff, lineOffset, buff, 0, filled - lineOffset);
                    offset = filled - lineOffset;
                    read = buff.length - offset;
                } else {
                    offset = 0;
                    read = 8192;
                }
                lineOffset = 0;
                touch();
            }
        } catch (IOException localIOException) {
            localIOException.printStackTrace();
        } finally {
            // The parent's finish runs even after an IOException.
            super.finish();
        }
    }

    /** Collects lines until an element is complete; returns true on the terminating chunk. */
    private boolean lineRead(String line) {
        // "0" is the size line of the last chunk and ends reading.
        if (line.equals("0")) {
            return true;
        }
        if (closingTag.length() == 0) {
            // While no element is open, lines without '<', such as chunk sizes, are dropped.
            if (line.indexOf("<") != -1) {
                if (line.endsWith("/> ")) {
                    processLine(line);
                } else {
                    // The tag name runs from after '<' to the first '>'. Example: "<m>ab " sets
                    // closingTag to "m" and state to 1, and the next line, a chunk size, is
                    // skipped. Then "cd</m> " is appended, and body ends with "m> ", so "<m>ab
                    // cd</m> " is forwarded.
                    closingTag = line.substring(1, line.indexOf(">"));
                    if (line.endsWith(closingTag + "> ")) {
                        processLine(line);
                    } else {
                        body = body + line;
                        state = 1;
                    }
                }
            }
        } else {
            // every other line holds content, the ones between are chunk sizes
            if (state % 2 == 0) {
                body = body + line;
                if (body.endsWith(closingTag + "> ")) {
                    processLine(body);
                }
            }
            state++;
        }
        return false;
    }

    private void processLine(String s) {
        // Resets the element state before forwarding, so the next line starts a new element;
        // target gets the text with CRLF appended.
        closingTag = "";
        body = "";
        state = 0;
        if (target != null) {
            target.onMessage(s + "\r\n");
        }
    }

    public final void sendRequest(StreamConnectionListener sink) {

        SocketConnection sc = null;
        String headerFields;
        String line = "";
        // fall back to the default sink
        if (sink == null)
            sink = this.sink;
        try {

            sc = connect();
            inputStream = sc.openDataInputStream();
            headerFields = "";
            int ch;
            while (!cancelled && (ch = inputStream.read()) != -1) {
                headerFields = headerFields + (char)ch;
                // line collects one header line without its LF; a line holding only CR is the
                // blank line that ends the headers, while headerFields keeps every header byte for
                // the checks below.
                if (ch == '\n') {
                    if (line != null && line.length() > 0)
                        if (line.equals("\r")) {
                            break;
                        } else {
                            line = "";
                        }
                } else if (ch > 0) {
                    line = line + (char)ch;
                }
            }
            String lower = headerFields.toLowerCase();
            String lenKey = "content-length:";
            int idx = -1;
            // "chunked" anywhere in the lowercased headers selects chunked reading.
            if (lower.indexOf("chunked") != -1){
                target = sink;
                readChunked();
            } else {
                idx = lower.indexOf(lenKey);
                // The value starts one char after the colon and ends before the CR:
                // "content-length: 42" followed by CRLF gives "42".
                idx += lenKey.length()+1;
                int eolIdx = lower.indexOf('\n',idx)-1;
                readFixed(Integer.parseInt(lower.substring(idx,eolIdx)),sink);
            }

        } catch (Exception localException1) {
            // request failed; the streams are closed below
        } finally {
            if (this.inputStream != null)
                try {
                    this.inputStream.close();
                } catch (Exception localIOException2) {
                    // ignored
                }
            if (this.outputStream != null)
                try {
                    this.outputStream.close();
                } catch (Exception localIOException3) {
                    // ignored
                }
            if (sc != null)
                try {
                    sc.close();
                } catch (Exception localIOException4) {
                    // ignored
                }
        }
    }

    public final synchronized long getLastActivity() {
        // Synchronized with touch, so another thread reads the latest read time.
        return lastActivity;
    }

    private synchronized void touch() {
        lastActivity = System.currentTimeMillis();
    }

}
