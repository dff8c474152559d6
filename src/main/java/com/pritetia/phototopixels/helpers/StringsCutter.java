/*
 * Consumes a string piece by piece. Each cut returns the text before a chosen character and keeps
 * only what follows it, so repeated calls walk through delimited fields and getAll returns the
 * unread rest.
 */
package com.pritetia.phototopixels.helpers;

public class StringsCutter {

    private String text;

    public StringsCutter(String text){
        this.text = text;
    }

    /**
     * Example: on "a,b,c" with ',' it returns "a" and leaves "b,c". If the character is absent it
     * returns null, and since -1 + 1 is 0 the text stays whole.
     */
    public String getToFirstSymbol(char symbol){
        String toSymbol;
        int symbolIndex = text.indexOf(symbol);
        if(symbolIndex == -1){
            toSymbol = null;
        }else {
            toSymbol = text.substring(0, symbolIndex);
        }

        text = text.substring(symbolIndex + 1);

        return toSymbol;
    }

    public String getToLastSymbol(char symbol){
        String toSymbol;
        // Cuts at the last occurrence, so "a.b.png" with '.' gives "a.b" and leaves "png".
        int symbolIndex = text.lastIndexOf(symbol);
        toSymbol = text.substring(0, symbolIndex);

        text = text.substring(symbolIndex + 1);

        return toSymbol;
    }

    public String getAll(){
        return this.text;
    }

}
