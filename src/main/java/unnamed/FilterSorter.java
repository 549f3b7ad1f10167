package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Orders effects by filter id, in a new list.
 */
public class FilterSorter {
    public static List<Effect2> sort(List<Effect2> filters) {
        List<Effect2> result = new ArrayList<Effect2>(filters);
        Collections.sort(result, new Comparator<Effect2>() {
            @Override
            public int compare(Effect2 a, Effect2 b) {
                return a.getFilterId().compareTo(b.getFilterId());
            }
        });
        return result;
    }
}
