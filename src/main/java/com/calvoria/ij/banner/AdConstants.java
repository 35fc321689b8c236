/*
 * Holds fixed integer and string constants for the banner ad code, grouped into nested holder
 * classes that all have private constructors, so none of them is ever instantiated. Callers read
 * the values as qualified names, such as AdConstants.GroupIds.GroupFour.value12.
 */
package com.calvoria.ij.banner;

public final class AdConstants {

    /**
     * Style codes run from 1 to 5. AdStyles is an inner, non-static class, but because its fields
     * are compile-time constants they are still read statically without any enclosing instance.
     */
    public final class AdStyles {
        public static final int styleOne = 1;
        public static final int styleTwo = 2;
        public static final int styleThree = 3;
        public static final int styleFour = 4;
        public static final int styleFive = 5;
        private AdStyles() {}
    }

    /**
     * Group values range from 0 to 12 across seven holders. The value 8 appears in both GroupSix
     * and GroupFive, so mapping a number back to a single group is ambiguous.
     */
    public final class GroupIds {
        private GroupIds() {}

        public final class GroupOne {
            private GroupOne() {}
            public static final int value0 = 0;
            public static final int value10 = 10;
        }

        public final class GroupTwo {

            private GroupTwo() {}
            public static final int value5 = 5;
        }

        public final class GroupThree {
            private GroupThree() {}
            public static final int value6 = 6;
            public static final int value3 = 3;
        }

        public final class GroupSix {
            private GroupSix() {}
            public static final int value8 = 8;
            public static final int value4 = 4;
        }

        public final class GroupFive {
            private GroupFive() {}
            public static final int value8 = 8;
        }

        public final class GroupSeven {
            private GroupSeven() {}
            public static final int value9 = 9;
            public static final int value2 = 2;
        }

        public final class GroupFour {
            private GroupFour() {}
            public static final int value1 = 1;
            public static final int value11 = 11;
            public static final int value7 = 7;
            public static final int value12 = 12;
        }
    }

    /**
     * Both keys are kept at the outer level, so they need no nested qualifier.
     */
    public static final String groupIndexKey = "GroupIndex";
    public static final String adPrefix  = "gdt_tt_";
}
