/*
 * Two parks, each with the lowercase code Config stores and compares.
 */
package jp.torrivan.tdl.model;

public enum Park {
    TDL("tdl"),
    TDS("tds");

    Park(String text) {
        this.text = text;
    }

    private final String text;

    public String getString() {
        return this.text;
    }
}
