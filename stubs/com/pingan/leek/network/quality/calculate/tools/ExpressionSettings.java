// Stand-in for the Leek SDK's formula settings: hands on to EvalEx's.
package com.pingan.leek.network.quality.calculate.tools;

import java.math.MathContext;

public class ExpressionSettings {
    final com.udojava.evalex.ExpressionSettings settings;

    private ExpressionSettings(com.udojava.evalex.ExpressionSettings settings) {
        this.settings = settings;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final com.udojava.evalex.ExpressionSettings.Builder b = com.udojava.evalex.ExpressionSettings.builder();

        public Builder mathContext(MathContext mathContext) {
            b.mathContext(mathContext);
            return this;
        }

        public Builder powerOperatorPrecedenceHigher() {
            b.powerOperatorPrecedenceHigher();
            return this;
        }

        public ExpressionSettings build() {
            return new ExpressionSettings(b.build());
        }
    }
}
