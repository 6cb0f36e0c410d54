// Stand-in for the Leek SDK's formula engine: hands on to EvalEx.
package com.pingan.leek.network.quality.calculate.tools;

public class Expression extends com.udojava.evalex.Expression {
    public Expression(String expression, ExpressionSettings settings) {
        super(expression, settings.settings);
    }
}
