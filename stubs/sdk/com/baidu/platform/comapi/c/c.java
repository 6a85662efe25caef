// Stand-in for Baidu's radar-search listener type com.baidu.platform.comapi.c.c (its callers only pass it on).
package com.baidu.platform.comapi.c;

public interface c {
}
