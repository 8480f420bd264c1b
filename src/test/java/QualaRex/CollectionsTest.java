package QualaRex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;

import org.junit.jupiter.api.Test;

/** The value stack and the converting list view. */
class CollectionsTest {

    private static ConvertingList<String, Integer> view(List<Integer> inner, boolean readOnly) {
        return new ConvertingList<String, Integer>(inner, readOnly) {
            @Override
            protected String wrapInner(Integer object) {
                return "#" + object;
            }

            @Override
            protected Integer unwrapOuter(String object) {
                return Integer.valueOf(object.substring(1));
            }
        };
    }

    @Test
    void stackIsLastInFirstOutAndRefusesEmptyPop() {
        ValueStack stack = new ValueStack();
        stack.push("a");
        stack.push("b");
        stack.push("c");
        assertEquals("a", stack.peekAt(2));
        assertEquals("c", stack.pop());
        assertEquals("b", stack.peek());
        stack.clear();
        EncodingException e = assertThrows(EncodingException.class, stack::pop);
        assertEquals(3501, e.getCode());
    }

    @Test
    void listViewConvertsBothWaysThroughIteratorAndSubList() {
        List<Integer> inner = new ArrayList<>(Arrays.asList(1, 2, 3));
        ConvertingList<String, Integer> list = view(inner, false);

        ListIterator<String> it = list.listIterator(1);
        assertEquals("#2", it.next());
        it.set("#20");
        it.add("#25");
        assertEquals("#25", it.previous());
        list.subList(3, 4).set(0, "#30");

        assertEquals(Arrays.asList(1, 20, 25, 30), inner);
        assertEquals(2, list.indexOf("#25"));
    }

    @Test
    void readOnlyViewRefusesChangesThroughItsIterator() {
        List<Integer> inner = new ArrayList<>(Arrays.asList(1, 2));
        ListIterator<String> it = view(inner, true).listIterator();
        it.next();
        assertThrows(UnsupportedOperationException.class, () -> it.set("#5"));
        assertThrows(UnsupportedOperationException.class, it::remove);
        assertEquals(Arrays.asList(1, 2), inner);
    }

    @Test
    void retainAllKeepsOnlyTheGivenItems() {
        List<Integer> inner = new ArrayList<>(Arrays.asList(1, 2, 3));
        assertEquals(true, view(inner, false).retainAll(Arrays.asList("#2")));
        assertEquals(Arrays.asList(2), inner);
    }
}
