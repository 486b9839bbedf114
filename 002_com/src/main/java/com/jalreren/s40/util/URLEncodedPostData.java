package com.jalreren.s40.util;

import java.io.IOException;

/**
 * This class builds a string called "post-data" that is suitable for
 * sending as HTTP POST request (using content-type application/x-www-form-urlencoded)
 */
public class URLEncodedPostData
{
        /** raw data that is kept in the buffer then the instance is used */
        StringBuffer buf;
        /**
         * Encoding name given at creation; keys and values are form-encoded as UTF-8 (Utils.formEncode).
         */
        String enc;
        int paramCount = 0;

        /**
         * Create a new instance.
         * @param encoding character encoding used for URL encoding
         * @param encode unused
         */
        public URLEncodedPostData(String encoding, boolean encode) {
                this.buf = new StringBuffer();
                this.enc = encoding;
        }

        /**
         * Add a parameter for POST request. The syntax for parameter is as follows:<br>
         * paramName=paramValue<br>
         * this is an important part of every request. It should be parsed by every
         * accepting agent (e.g. Web server) This means that you should be carefull
         * to parameter name (and only use the name that is expected to be accepted
         * on web-server) and parameter value (this should contain exatly the
         * kind of data that is expected by the server)
         * @param paramKey should not be null
         * @param paramValue must not be null!
         */
        public void append( String paramKey, String paramValue ) {
                try {
                    
                        // An ampersand is written only between pairs, never before the first or
                        // after the last.
                        if ( paramCount != 0) {
                                buf.append("&");
                        }

                        // The whole pair is built before being appended, so an encoding failure
                        // adds nothing, though an ampersand already written stays.
                        buf.append(Utils.formEncode(paramKey) +
                                        "=" + Utils.formEncode(paramValue));
                       
                        // The count includes only pairs that encoded successfully.
                        paramCount++;
                }catch (IOException ex) {
                        Logger.print(ex.toString());
                }

        }

        /**
         * Return the current number of parameters in post-data
         * @return number of appended parameters
         */
        public int size() {
                return this.paramCount;
        }

        /**
         * Produce resulting string to be used as post-data in HTTP-stream.
         *
         * @return resulting post-data string
         */
        public String getString() {
                return this.buf.toString();
        }
}
