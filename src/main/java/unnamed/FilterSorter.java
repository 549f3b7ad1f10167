package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Orders effects by filter id, in a new list.
 */
public class FilterSorter {
    public static List<FaceEffect> sort(List<FaceEffect> filters) {
        List<FaceEffect> result = new ArrayList<FaceEffect>(filters);
        Collections.sort(result, new Comparator<FaceEffect>() {
            @Override
            public int compare(FaceEffect a, FaceEffect b) {
                return a.getFilterId().compareTo(b.getFilterId());
            }
        });
        return result;
    }
}
