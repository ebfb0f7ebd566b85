/*
 * Forms the function nodes of an expression tree over BigInteger values. Each FuncNode holds one
 * FunctionType and an ordered list of child nodes. eval, evalString and isEvaluable all delegate
 * to the type. The type's Evaluable computes the number, builds a printable form, or tells whether
 * a parent should show this node as a number rather than as a formula. eval and evalString first
 * check that the child count matches the type's arity.
 */
package com.galvivik.combcalc.calc_utils;

import java.math.BigInteger;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

public class FuncNode extends Node {
    private FunctionType type;
    private List<Node> children = new ArrayList<>();

    public FuncNode(FunctionType type) {
        this.type = type;
    }

    @Override
    public BigInteger eval() {
        return type.eval(children);
    }

    @Override
    public String evalString() {
        return type.evalString(children);
    }

    @Override
    public boolean isEvaluable() {
        return type.isEvaluable(children);
    }

    /**
     * Children are added in argument order, which matters for non-commutative types: comb takes n
     * then k, and minus, divide and pow take the left operand first.
     */
    public static FuncNode createFunc(FunctionType type, Node... children) {
        FuncNode node = new FuncNode(type);
        for (int i = 0; i < children.length; i++) {
            node.children.add(children[i]);
        }
        return node;
    }

    public enum FunctionType {
        /**
         * Factorial of one child.
         */
        fact(1, new Evaluable() {
            @Override
            public boolean isEvaluable(List<Node> children) {
                // Reports the node as numeric only when its argument is below 10, so parents print
                // a small factorial as its value and a larger one as "n!".
                return children.get(0).isEvaluable() && children.get(0).eval().longValue() < 10;
            }

            @Override
            public BigInteger evaluate(List<Node> children) {
                BigInteger value = BigInteger.ONE;
                BigInteger num = children.get(0).eval();
                // Multiplies 1 through num, so 4 gives 24. A zero or negative num skips the loop
                // and gives 1.
                for (long i = 0; i < num.longValue(); i++) {
                    value = value.multiply(BigInteger.valueOf(i + 1));
                }
                return value;
            }

            @Override
            public String evalString(List<Node> children) {
                // For a child that is evaluable the number is printed, for example "5!". Otherwise
                // the child's own formula is used, for example a comb child gives "(5×4)/2!".
                if (children.get(0).isEvaluable()) {
                    return children.get(0).eval() + "!";
                } else {
                    return children.get(0).evalString() + "!";
                }
            }
        }),
        /**
         * Binomial coefficient C(n, k), with n as the first child and k as the second.
         */
        comb(2, new Evaluable() {
            @Override
            public boolean isEvaluable(List<Node> children) {
                // Always false, so a parent prints this node through evalString instead of as its
                // value.
                return false;
            }

            @Override
            public BigInteger evaluate(List<Node> children) {
                long n = children.get(0).eval().longValue();
                long k = children.get(1).eval().longValue();
                // Uses the smaller of k and n-k, since C(n, k) equals C(n, n-k), to cut the number
                // of factors.
                k = k > n - k ? n - k : k;
                long k2 = n - k + 1;
                BigInteger value = BigInteger.ONE;
                // Multiplies the k factors from n down to n-k+1, then divides by k, k-1, down to
                // 2. Each division is exact because the running quotient is still a multiple of
                // the remaining factorial. For n=5 and k=3: k becomes 2 and k2 becomes 4, the
                // product is 5×4=20, and 20/2 gives 10.
                while (n >= k2) {
                    value = value.multiply(BigInteger.valueOf(n));
                    n--;
                }
                while (k > 1) {
                    value = value.divide(BigInteger.valueOf(k));
                    k--;
                }
                return value;
            }

            @Override
            public String evalString(List<Node> children) {
                long n = children.get(0).eval().longValue();
                long k = children.get(1).eval().longValue();
                k = k > n - k ? n - k : k;
                long k2 = n - k + 1;
                // Shortens the numerator when it has more than six factors.
                boolean shortened = n - k2 > 5;
                StringBuilder builder = new StringBuilder();
                int counter = 0;
                while (n >= k2) {
                    if (!shortened || counter < 3) {
                        builder.append(n + "\u00d7");
                        counter++;
                    }
                    n--;
                }
                // For n=20 and k=10 this gives "(20×19×18×...×12×11)/10!". For n=5 and k=3 it
                // gives "(5×4)/2".
                if (shortened) {
                    builder.append("...\u00d7");
                    // only the last two factors are shown after the ellipsis
                    long last = k2 + 1;
                    while (last >= k2) {
                        builder.append(last + "\u00d7");
                        last--;
                    }
                }
                String numerator = builder.toString();
                // Drops the trailing ×. An empty product, which happens when k is 0, prints as
                // "1".
                numerator = numerator.length() > 0 ? numerator.substring(0, numerator.length() - 1) : "1";
                String denominator = k + "!";
                // A denominator of k at most 5 is printed as the value of k!, for example 3
                // becomes 6. A larger k stays in the "k!" form.
                if (k <= 5) {
                    long val2 = 1;
                    int j = 1;
                    while (j <= k) {
                        val2 *= j;
                        j++;
                    }
                    denominator = val2 + "";
                }
                return "(" + numerator + ")/" + denominator;
            }
        }),
        plus(2, new Evaluable() {
            @Override
            public boolean isEvaluable(List<Node> children) {
                return true;
            }

            @Override
            public BigInteger evaluate(List<Node> children) {
                return children.get(0).eval().add(children.get(1).eval());
            }

            @Override
            public String evalString(List<Node> children) {
                return null;
            }
        }),
        minus(2, new Evaluable() {
            @Override
            public boolean isEvaluable(List<Node> children) {
                return true;
            }

            @Override
            public BigInteger evaluate(List<Node> children) {
                return children.get(0).eval().subtract(children.get(1).eval());
            }

            @Override
            public String evalString(List<Node> children) {
                return null;
            }
        }),
        multiply(2, new Evaluable() {
            @Override
            public boolean isEvaluable(List<Node> children) {
                return true;
            }

            @Override
            public BigInteger evaluate(List<Node> children) {
                return children.get(0).eval().multiply(children.get(1).eval());
            }

            @Override
            public String evalString(List<Node> children) {
                return null;
            }
        }),
        divide(2, new Evaluable() {
            @Override
            public boolean isEvaluable(List<Node> children) {
                return true;
            }

            @Override
            public BigInteger evaluate(List<Node> children) {
                return children.get(0).eval().divide(children.get(1).eval());
            }

            @Override
            public String evalString(List<Node> children) {
                return null;
            }
        }),
        pow(2, new Evaluable() {
            @Override
            public boolean isEvaluable(List<Node> children) {
                return true;
            }

            @Override
            public BigInteger evaluate(List<Node> children) {
                BigInteger b = children.get(0).eval();
                BigInteger e = children.get(1).eval();
                // The exponent is narrowed to int through longValue.
                return b.pow((int) e.longValue());
            }

            @Override
            public String evalString(List<Node> children) {
                // Prints both operands through their evalString forms joined by ^.
                return children.get(0).evalString() + "^" + children.get(1).evalString();
            }
        });

        /**
         * Number of children that eval and evalString require.
         */
        private int arity = 0;
        private Evaluable evaluable;

        FunctionType(int arity, Evaluable evaluable) {
            this.arity = arity;
            this.evaluable = evaluable;
        }

        /**
         * The child count must equal arity or the call throws. isEvaluable performs no such check.
         */
        public BigInteger eval(List<Node> children) {
            if (children.size() != arity) {
                throw new InvalidParameterException("Arity does not match");
            }
            return evaluable.evaluate(children);
        }

        public String evalString(List<Node> children) {
            if (children.size() != arity) {
                throw new InvalidParameterException("Arity does not match");
            }
            return evaluable.evalString(children);
        }

        public boolean isEvaluable(List<Node> children) {
            return evaluable.isEvaluable(children);
        }
    }

    /**
     * Strategy for one function type: evaluate computes the BigInteger, evalString builds the
     * display formula, and isEvaluable tells a parent whether to show the value rather than the
     * formula.
     */
    public interface Evaluable {

        BigInteger evaluate(List<Node> children);

        String evalString(List<Node> children);

        boolean isEvaluable(List<Node> children);
    }
}
