package com.seldevia.web.formext.common;
