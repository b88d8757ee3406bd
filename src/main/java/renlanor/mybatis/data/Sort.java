/*
 * Holds a sort as a list of orders, each a direction and a property. Iteration returns the orders
 * in the sequence they were passed to the constructor.
 */
package renlanor.mybatis.data;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Sort option for queries: the orders, in the sequence they apply.
 */
public class Sort implements Iterable<Sort.Order> {

    public enum Direction {
        ASC, DESC
    }

    private final List<Order> orders;

    public Sort(Order... orders) {
        // Arrays.asList gives a fixed-size list backed by the argument array, so orders cannot be
        // added or removed later. Passing no orders gives an empty sort.
        this.orders = Arrays.asList(orders);
    }

    public Iterator<Order> iterator() {
        return orders.iterator();
    }

    public static class Order {
        private final Direction direction;
        private final String property;

        public Order(Direction direction, String property) {
            this.direction = direction;
            this.property = property;
        }

        public Direction getDirection() {
            return direction;
        }

        public String getProperty() {
            return property;
        }
    }
}
