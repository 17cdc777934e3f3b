/*
 * Appends opening tags, closing tags and newlines to a buffer and returns the buffer for chaining:
 * open(buf, "a") adds "<a>".
 */
package com.lanvotro.literunner;

class XmlTags {

    static StringBuffer open(StringBuffer buf, String tag) {
        return buf.append('<').append(tag).append('>');
    }

    static StringBuffer close(StringBuffer buf, String tag) {
        return buf.append("</").append(tag).append('>');
    }

    static StringBuffer endLine(StringBuffer buf) {
        return buf.append('\n');
    }
}
