/*
 * Configuration for one reportable event. It holds whether the event is enabled, the name it is
 * reported under, fixed attributes copied as they are, and reflected attributes resolved from
 * registered areas at report time. The Builder is a fluent chain: mutableMap and immutableMap
 * return helpers whose finish goes back to the item Builder. The item Builder's finish then
 * creates the item and files it with the parent ReportEvent.Builder.
 */
package com.zero.support.reporter;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class ReportItemEvent {
     @SerializedName("enabled")
    public  boolean enabled;
    @SerializedName("event")
    public  String event;
    public   Map<String,Object> immutableAttrs;
    /**
     * The outer key is an area name looked up through Reporter.getArea. The inner map goes from
     * attribute key (a method name for the view area) to output parameter name.
     */
    public   Map<String, Map<String,String>> mutableAttrs;

    public ReportItemEvent(){}
   /**
    * Shares the builder's maps rather than copying them.
    */
   public ReportItemEvent(Builder builder){
        this.enabled=builder.enabled;
        this.event=builder.event;
        this.immutableAttrs=builder.immutableAttrs;
        this.mutableAttrs =builder.mutableAttrs;
   }

    public boolean isEnabled() {
        return enabled;
    }

    public static   class   MutableMap {
        Map<String,String> map;
        Builder builder;
        public  MutableMap(Builder builder,Map<String,String> attrs){
            this.map=attrs;
            this.builder=builder;
        }
        /**
         * Attribute key comes first and output JSON key second, matching how EventManager reads
         * the inner entries.
         */
        public  MutableMap map(String javaKey,String jsonKey){
            this.map.put(javaKey,jsonKey);
            return this;
        }
       /**
        * Package-private, so chains that call finish must be written inside this package.
        */
       Builder finish() {
            return builder;
        }
    }
    public static   class   ImmutableMap{
       Map<String,Object>map;
       Builder  builder;
       public  ImmutableMap(Builder builder, Map<String,Object>attrs){
           this.map=attrs;
           this.builder=builder;
       }
      public  ImmutableMap map(String key,Object value){
           this.map.put(key, value);
           return this;
       }
      Builder finish() {
           return builder;
       }
    }
    public static class Builder{
        private  String area;
        /**
         * Chooses which parent map finish files the item into: true for general entries, false for
         * report entries.
         */
        private  boolean general;
        private  boolean enabled;
        private  String event;
        private  Map<String,Map<String,String>> mutableAttrs=new HashMap<>();
        public   Map<String,Object> immutableAttrs=new HashMap<>();
        private  ReportEvent.Builder parent;

        public Builder(String area,boolean general,ReportEvent.Builder builder){
            this.area=area;
            this.general=general;
            this.parent=builder;
        }

        public Builder enabled(boolean enabled){
            this.enabled=enabled;
            return this;
        }
        public Builder event(String event){
            this.event=event;
            return this;
        }

        /**
         * Repeated calls with the same area key add to the same inner map.
         */
        public MutableMap mutableMap(String key){
            Map<String,String> attrs=mutableAttrs.get(key);
            if(attrs==null){
                attrs=new HashMap<>();
                mutableAttrs.put(key,attrs);
            }
            return new MutableMap(this,attrs);
        }
        /**
         * Every call wraps the same map, so entries accumulate across calls.
         */
        public ImmutableMap immutableMap(){
            return new ImmutableMap(this,immutableAttrs);
        }
        public ReportEvent.Builder finish(){
           // area becomes the key in the parent map; the parent is returned so further entries can
           // be chained before build.
           return parent.finish(area,general,new ReportItemEvent(this));
        }
    }
}
