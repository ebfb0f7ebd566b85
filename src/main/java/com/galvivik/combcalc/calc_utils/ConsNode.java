/*
 * Constant leaf node that holds a long as a BigInteger, which eval returns and evalString prints
 * in decimal; the inherited value field is set to null.
 */
package com.galvivik.combcalc.calc_utils;

import java.math.BigInteger;

public class ConsNode extends Node {
    private BigInteger lValue;

    public ConsNode(long value){
        lValue = new BigInteger("" + value);
        this.value = null;
    }

    @Override
    public BigInteger eval(){
        return lValue;
    }

    @Override
    public String evalString() {
        return lValue.toString();
    }
}
