/*
 * An input stream that is always at its end and has nothing available.
 */
package com.seldevia.web.contentxfer_5_2_5.applet.net.http;

import java.io.InputStream;

public class EmptyInputStream extends InputStream {

    public int available() {
        return 0;
    }

    public int read() {
        return -1;
    }

}
