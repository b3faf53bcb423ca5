package com.seldevia.web.applet.fileselector;

/*synthetic*/ class FileSelectorDelegate$1 {
}
