/*
 * Request object made of a method name and a Parameter that holds an app id, an optional action
 * and a list of product ids. Both are built only through static factories, and their public final
 * fields let GsonConverter serialize them under the names method, param, appid, action and
 * product_id. Gson leaves out null fields by default, so a Parameter with no action has no action
 * key in the JSON.
 */
package com.elrotec.android.bell365season2.purchase.tstore;

import java.util.ArrayList;
import java.util.List;

public class CommandRequest {
    public final String method;
    public final Parameter param;

    private CommandRequest(String method, Parameter param) {
        this.method = method;
        this.param = param;
    }

    public static CommandRequest makeRequest(String method, Parameter param) {
        return new CommandRequest(method, param);
    }

    static public class Parameter {
        public final String appid;
        public final String action;
        public final List<String> product_id = new ArrayList<>();

        /**
         * A null varargs array leaves product_id empty, while null elements inside the array are
         * added as they are.
         */
        private Parameter(String appid, String action, String... product_ids) {
            this.appid = appid;
            this.action = action;
            if (product_ids != null) {
                for (String product_id : product_ids) this.product_id.add(product_id);
            }
        }

        private Parameter(String appid, String... product_ids) {
            this.appid = appid;
            this.action = null;
            if (product_ids != null) {
                for (String product_id : product_ids) this.product_id.add(product_id);
            }
        }

        /**
         * Java picks this overload for plain string arguments, so makeParam("app", "x", "y") puts
         * x and y in the product list and leaves action null.
         */
        public static Parameter makeParam(String appid, String... product_ids) {
            return new Parameter(appid, product_ids);
        }

        /**
         * This overload is reached only when the third argument is an actual String[], as in
         * makeParam("app", "act", new String[]{"p"}).
         */
        public static Parameter makeParam(String appid, String action, String[] product_ids) {
            return new Parameter(appid, action, product_ids);
        }
    }
}
