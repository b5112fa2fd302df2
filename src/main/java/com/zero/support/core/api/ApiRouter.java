/*
 * Process-wide URL rewriter: one lazily created instance holds an ordered list of rules, and
 * redirect tries them in the order they were added.
 */
package com.zero.support.core.api;

import com.zero.support.core.util.Singleton;

import java.util.ArrayList;
import java.util.List;

public class ApiRouter {
    private static final Singleton<ApiRouter> singleton = new Singleton<ApiRouter>() {
        @Override
        protected ApiRouter create() {
            return new ApiRouter();
        }
    };
    private final List<Rule> list = new ArrayList<>();

    public static ApiRouter getDefault() {
        return singleton.get();
    }

    private ApiRouter() {
        //for one instance
    }

    /**
     * The first rule returning non-null wins and later rules are skipped; if no rule matches, the
     * input comes back unchanged.
     */
    public String redirect(String ori) {
        String gen;
        for (Rule rule : list) {
            gen = rule.redirect(ori);
            if (gen != null) {
                return gen;
            }
        }
        return ori;
    }

    public void addRule(Rule rule) {
        list.add(rule);
    }

    public interface Rule {
        String redirect(String ori);
    }

    /**
     * 路径重定向
     */
    public static class PathRule implements Rule {
        private final String base;
        private final String redirect;

        public PathRule(String base, String redirect) {
            this.base = base;
            this.redirect = redirect;
        }

        @Override
        public String redirect(String ori) {
            // Plain prefix match and replace: with base "/v1/" and redirect "/v2/", "/v1/user"
            // becomes "/v2/user", while "/v3/user" gives null so the next rule is tried.
            if (ori.startsWith(base)) {
                return redirect + ori.substring(base.length());
            } else {
                return null;
            }
        }
    }

}
