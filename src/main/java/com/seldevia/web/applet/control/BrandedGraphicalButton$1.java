package com.seldevia.web.applet.control;

/*synthetic*/ class BrandedGraphicalButton$1 {
}
