/*
 * Plain data holder for one store entry: display name, download URL, icon URL and a free-form size
 * string, with getFormattedSize turning the size into display text.
 */
package com.beldevex.store;

public class App {
    private String name;
    private String url_down;
    private String ico;
    private String size;

    public App() {
    }

    public App(String name, String url_down, String ico, String size) {
        this.name = name;
        this.url_down = url_down;
        this.ico = ico;
        this.size = size;
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getUrl_down() { return url_down; }
    public void setUrl_down(String url_down) { this.url_down = url_down; }
    public String getIco() { return ico; }
    public void setIco(String ico) { this.ico = ico; }
    public String getSize() { return size; }
    public void setSize(String size) { this.size = size; }

    /**
     * Null or empty gives "未知"; a value ending in MB, KB or GB is kept; anything else gets MB
     * appended, so "35" becomes "35MB". The unit check is case-sensitive.
     */
    public String getFormattedSize() {
        if (size == null || size.isEmpty()) return "未知";
        if (size.endsWith("MB") || size.endsWith("KB") || size.endsWith("GB")) {
            return size;
        }
        return size + "MB";
    }
}
