/*
 * Returns oriString from the first batasKiri up to the first batasKanan, keeping the left marker
 * but not the right one.
 */
package com.fenlatec.cotwcom;

public class PubFunc{

    public String extractString(String oriString, String batasKiri, String batasKanan)
    {
        int indexKiri = oriString.indexOf(batasKiri);
        int indexKanan = oriString.indexOf(batasKanan);
        return oriString.substring(indexKiri,indexKanan);

    }

}
