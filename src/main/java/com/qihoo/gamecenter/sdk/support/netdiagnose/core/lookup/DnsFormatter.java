/*
 * Indents text with tabs and leaves empty lines bare.
 */
package com.qihoo.gamecenter.sdk.support.netdiagnose.core.lookup;

/**
 * DNS信息的文本格式化
 */
public class DnsFormatter {

    /**
     * 每行前加level个制表符，保留末尾换行
     */
    public static String indent(String text, int level) {
        StringBuilder prefix = new StringBuilder();
        // A level of 0 or below adds no prefix.
        for (int i = 0; i < level; i++) {
            prefix.append('\t');
        }
        // Limit -1 keeps trailing empty strings, so a final newline survives, e.g.
        // indent("a\n\nb\n", 1) gives "\ta\n\n\tb\n".
        String[] lines = text.split("\n", -1);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lines.length; i++) {
            sb.append(i > 0 ? "\n" : "").append(lines[i].length() > 0 ? prefix : "").append(lines[i]);
        }
        return sb.toString();
    }
}
