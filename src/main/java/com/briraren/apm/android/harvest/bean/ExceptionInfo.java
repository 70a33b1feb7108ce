/*
 * Records one kind of exception (class name, message, thread, stack frames and optional string
 * extras) together with an occurrence counter that starts at 1. The convenience constructors chain
 * down to the five-argument one, taking the thread name from the current thread and the other
 * values from the Exception when one is given. asJsonArray writes the fields by position, turning
 * each frame into its toString text and the extras into a JSON object.
 */
package com.briraren.apm.android.harvest.bean;

import com.briraren.apm.android.harvest.type.HarvestBean;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class ExceptionInfo extends HarvestBean {
    private String exceptionName;
    private String message;
    private String threadName;
    private StackTraceElement[] stackTrace;
    private Map<String,String> extras;
    /**
     * AtomicLong lets increment and add run from several threads without losing counts; no other
     * field has a setter.
     */
    private final AtomicLong count;
    
    public ExceptionInfo(Exception e){
        // Uses the name of the thread running this constructor, which may differ from the thread
        // that threw e.
        this(e,Thread.currentThread().getName());
    }
    
    public ExceptionInfo(Exception e,String threadNameParam){
        this(e.getClass().getName(),e.getMessage(),threadNameParam,e.getStackTrace());
    }
    
    public ExceptionInfo(String exceptionNameParam,String messageParam,String threadNameParam,StackTraceElement[] stackTraceParam){
        this(exceptionNameParam,messageParam,threadNameParam,stackTraceParam,null);
    }
    
    public ExceptionInfo(String exceptionNameParam, String messageParam, String threadNameParam,StackTraceElement[] stackTraceParam, Map<String,String> extrasParam) {
        count = new AtomicLong(1);
        exceptionName = exceptionNameParam;
        message = messageParam;
        threadName = threadNameParam;
        stackTrace = stackTraceParam;
        extras = extrasParam;
    }

    private JsonArray stackTraceJson(){
        final JsonArray result = new JsonArray();

        // Keeps frame order, so the top frame stays at index 0.
        for (final StackTraceElement element:stackTrace){
            final JsonPrimitive traceElement = new JsonPrimitive(element.toString());
            result.add(traceElement);
        }

        return result;
    }

    private JsonObject extrasJson(){
        final JsonObject json = new JsonObject();
        // Null extras produce an empty object rather than a JSON null.
        if(extras!=null){
           for(final Map.Entry<String, String> entry:extras.entrySet()){
               json.add(entry.getKey(), new JsonPrimitive(entry.getValue()));
           }
        }

        return json;
    }

    public void increment(){
        count.getAndIncrement();
    }
    
    /**
     * Adds num in one atomic step, e.g. a count of 1 followed by add(4) gives 5.
     */
    public void add(long num){
        count.getAndAdd(num);
    }

    @Override
    public JsonArray asJsonArray() {
        final JsonArray result = new JsonArray();

        //exception class name
        result.add(new JsonPrimitive(exceptionName));
        //exception infomation.maybe null.
        result.add(new JsonPrimitive(message==null?"":message));
        //This exception occured in which thread.
        result.add(new JsonPrimitive(threadName));
        //Exception Stack trace.
        result.add(stackTraceJson());
        //Exception occured count
        result.add(new JsonPrimitive(count.get()));
        //Extra exception info.
        result.add(extrasJson());

        return result;
    }

    public String getExceptionName() {
        return exceptionName;
    }

    public String getMessage() {
        return message;
    }

    public String getThreadName() {
        return threadName;
    }

    public StackTraceElement[] getStackTrace() {
        return stackTrace;
    }

    public long getCount() {
        return count.get();
    }

    public Map<String, String> getExtras() {
        return extras;
    }
    
    public String getTopClassName(){
        // Expects at least one frame; an empty array throws ArrayIndexOutOfBoundsException, as
        // does getTopMethodName.
        return stackTrace[0].getClassName();
    }
    
    public String getTopMethodName(){
        return stackTrace[0].getMethodName();
    }

}
