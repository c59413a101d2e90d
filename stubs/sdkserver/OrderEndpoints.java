package sdkserver;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK server stand-in's orders, kept in memory: addApiOrder makes an order from the pay
 * parameters and answers it as the SDK's OrderData; onestoreApp delivers an order it made, once
 * (state 1), and answers state 0 for any other.
 */
public class OrderEndpoints {
    /**
     * Order id -> the parameters it was made from, plus "delivered" once delivered.
     */
    public final Map<String, Map<String, String>> orders = new ConcurrentHashMap<>();
    private int count;

    OrderEndpoints(SdkServer server) {
        server.on("addApiOrder", params -> {
            if (params.get("product_id") == null || params.get("uid") == null) {
                return SdkServer.fail("product_id and uid are required");
            }
            String orderId = newOrderId();
            orders.put(orderId, new HashMap<>(params));
            Map<String, Object> order = new HashMap<>();
            order.put("order_id", orderId);
            order.put("product_id", params.get("product_id"));
            order.put("product_name", params.get("product_name"));
            order.put("amount", params.get("cost"));
            order.put("currency", params.get("currency"));
            order.put("pid", Integer.parseInt(params.get("p_id")));
            order.put("sid", Integer.parseInt(params.get("sid")));
            order.put("roleName", params.get("role_name"));
            order.put("account", params.get("account"));
            return SdkServer.ok(order);
        });
        server.on("onestoreApp", params -> {
            Map<String, String> order = orders.get(String.valueOf(params.get("order_id")));
            if (order == null || order.putIfAbsent("delivered", "1") != null) {
                return SdkServer.fail("no undelivered order " + params.get("order_id"));
            }
            return SdkServer.ok(new HashMap<>());
        });
    }

    private synchronized String newOrderId() {
        return "TR" + System.currentTimeMillis() + (++count);
    }
}
