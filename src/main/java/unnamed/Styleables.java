/*
 * Gives a circle image view's attribute ids and each attribute's slot in that array. For example,
 * border width is slot 0 and fill colour is slot 3.
 */
package unnamed;

public final class Styleables {

    public static final class CircleImageStyleable {

        public static final int[] CircleImageView = new int[]{
                2130772146,
                2130772147,
                2130772148,
                2130772149
        };

        public static final int CircleImageView_civ_border_color = 1;
        public static final int CircleImageView_civ_border_overlay = 2;
        public static final int CircleImageView_civ_border_width = 0;
        public static final int CircleImageView_civ_fill_color = 3;
    }
}
