package com.fenlatec.cotwcom;

public class PubFunc{

    public String extractString(String oriString, String batasKiri, String batasKanan)
    {
        int indexKiri = oriString.indexOf(batasKiri);
        int indexKanan = oriString.indexOf(batasKanan);
        String retVal = oriString.substring(indexKiri,indexKanan);
        return retVal;

    }

}
