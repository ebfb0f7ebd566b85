package com.galvivik.combcalc.calc_utils;

import java.math.BigInteger;

/**
 * Defaults: eval and evalString return null and isEvaluable returns true. FuncNode overrides all
 * three.
 */
public class Node {
    protected String value;

    public BigInteger eval(){return null;}
    public String evalString(){return null;}

    public boolean isEvaluable() {
        return true;
    }

    public Node multiply(Node funcNode) {return null;}
}
