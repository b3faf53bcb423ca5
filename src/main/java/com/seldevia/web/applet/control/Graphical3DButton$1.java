package com.seldevia.web.applet.control;

/*synthetic*/ class Graphical3DButton$1 {
}
