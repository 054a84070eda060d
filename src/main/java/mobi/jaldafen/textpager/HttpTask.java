/*
 * Runs a request job on a thread pool for subclasses: doInBackground does the work, using
 * buildRequest and readStream, and onPostExecute handles the result. The caller may first call
 * attach and register, then calls get or postEntity, which store the URL and method and submit the
 * single worker built in the constructor. An attached task runs on its ServiceBinding's executor
 * and records itself in the binding's tasksById and tags maps until unregisterTask removes it; an
 * unattached task gets a new pool each time. Progress is posted to the shared sHandler, and finish
 * sends a result to onPostExecute or onCancelled before marking the task FINISHED.
 */
package mobi.jaldafen.textpager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;

/** <p>
 * 后台任务。以异步的形式连接远程服务器、获取信息。
 * <p/>
 * 每次连接远程服务器获取信息时，需要继承此类，并实现其中的抽象方法：doInBackground()方法是操作的连接和处理，
 * 而onPostExecute(Object)方法则是处理返回的信息。
 * <p/>
 * 在doInBackground()方法中调用publishProgress(Object ...)发布进度信息，以触发onProgressUpdate(Object ...)的执行。
 */
abstract class HttpTask{

    /**
     * Shared by every pool that createExecutor builds.
     */
    private static final ThreadFactory threadFactory=new ThreadFactoryImpl();

    /**
     * Created by the first constructor call and shared by all tasks; publishProgress posts what=2
     * messages to it.
     */
    static TaskHandler sHandler=null;

    /**
     * Returns a new pool on each call, not a shared one.
     */
    public static ThreadPoolExecutor getExecutor(){
        return createExecutor();
    }

    private static ThreadPoolExecutor createExecutor(){
        // The pool has 2 core threads, at most 4 threads, a 30-second idle timeout and a queue
        // capped at 1000. It grows past 2 threads only when the queue is full; past that point,
        // DiscardPolicy silently drops new work, so a dropped task's callbacks never run.
        ThreadPoolExecutor executor=new ThreadPoolExecutor(2, 4, 30,
                TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(1000),
                threadFactory, new ThreadPoolExecutor.DiscardPolicy());

        try{
            // Called by reflection so that core threads also exit after 30 idle seconds; if the
            // method is missing or the call fails, the Throwable is ignored and the core threads
            // stay.
            Method method=executor
                    .getClass()
                    .getMethod("allowCoreThreadTimeOut", new Class[] {boolean.class});
            method.invoke(executor, new Object[] {true});
        }catch(Throwable t){
        }
        return executor;
    }

    /** 执行后台操作。子类必须重写这个方法。在此方法中，进行具体的计算。
     * 
     * @return 一个结果。非null时被传给onPostExecute(Object)。
     */
    protected abstract Object doInBackground();

    /**标识任务的唯一id。
     */
    long taskId;

    /** 后台任务状态 */
    volatile TaskStatus status=TaskStatus.PENDING;

    /** 后台任务的“异步线程”。 */
    private final FutureTask worker;

    private String url;
    /** 使用GET或POST。 */
    private boolean usePost=false;

    private HttpEntity entity;
    WeakReference owner;

    /** 任务的标记。 */
    String tag;

    public HttpTask() {
        super();
        if (sHandler==null) sHandler=new TaskHandler();

        // The worker is built once here, so each instance can run only once.
        ThreadPriorityCallable callable=new ThreadPriorityCallable(this);
        worker=new AjaxTask(this, callable);
    }

    protected volatile boolean cancelled=false;
    private void execute(){
        ExecutorService exec;
        if (this.owner!=null){
            ServiceBinding sb=(ServiceBinding)owner.get();
            // If the binding has been garbage-collected, exec is null and the call does nothing,
            // leaving the status PENDING.
            exec=sb!=null ? sb.getExecutor() : null;
        }else{
            exec=createExecutor();
        }
        if (exec!=null){
            // RUNNING and FINISHED throw, and any other status goes on to run.
            if (status!=TaskStatus.PENDING) switch(status){
                case RUNNING:
                    throw new IllegalStateException(
                            "Cannot execute task: the task is already running.");
                case FINISHED:
                    throw new IllegalStateException(
                            "Cannot execute task: the task has already been executed "
                                    + "(a task can be executed only once)");
                default:
                    break;
            }
            status=TaskStatus.RUNNING;

            if (this.owner!=null){
                ServiceBinding sb=(ServiceBinding)owner.get();
                if (sb!=null){
                    // An id of zero or less is not recorded.
                    if (taskId>0) sb.tasksById.put(taskId, this);
                    if (this.tag!=null) sb.tags.put(tag, Boolean.TRUE);
                }
            }
            exec.execute(worker);
        }
    }

    /**
     * Cancel 后台任务执行。
     */
     public final boolean cancel(boolean mayInterruptIfRunning){
        // Setting the flag first makes readStream stop at its next loop even if the future cannot
        // be interrupted.
        cancelled=true;
        return worker.cancel(mayInterruptIfRunning);
    } 

    /**
     * Execute a get method.
     * 
     * @param url
     *            the URL where the get is executed.
     */
    public final void get(String url){
        this.url=url;
        this.usePost=false;
        execute();
    }

    /** 任务结果为null时调用。 */
    protected void onCancelled(){
    }

    /** 从ajax任务返回的result执行任何UI相关的操作。 */
    protected abstract void onPostExecute(Object result);

    /** 处理publishProgress(Object ...)发布的进度信息。 */
    protected void onProgressUpdate(Object... progresses){
    }

    /** Execute a post method with entity. */
    public final void postEntity(String url, HttpEntity entity){
        this.url=url;
        this.usePost=true;
        this.entity=entity;
        execute();
    }

    protected final void publishProgress(Object... progresses){
        sHandler.obtainMessage(2, new AjaxResult(this, progresses)).sendToTarget();
    }

    public void attach(ServiceBinding sb){
        if (sb!=null){
            owner=new WeakReference(sb);
            // The task takes the binding's current nextId, then the counter is incremented.
            taskId=sb.nextId++;
        }
    }

    /**
     * 阻止重复的新任务：如果在tags中找到，注册失败
     */
    public boolean register(String tag){
        // Fails only when the attached binding already holds the tag, so call attach first. The
        // tag enters sb.tags only in execute, so two tasks that both register a tag before either
        // runs both succeed.
        if (this.owner!=null){
            ServiceBinding sb=(ServiceBinding)owner.get();
            if (sb!=null && sb.tags.containsKey(tag))
                return false;
        }
        this.tag=tag;
        return true;
    }

    /** 注销指定的任务。 */
    static void release(HttpTask task){
        task.unregisterTask();
    }

    /** 处理任务结果：非null时交给onPostExecute(Object)，否则调用onCancelled()。 */
    static void finish(HttpTask task, Object result){
        // A null result is taken as cancellation. The status becomes FINISHED only after the
        // callback returns.
        if (result!=null) task.onPostExecute(result);
        else task.onCancelled();
        task.status=TaskStatus.FINISHED;
    }

    protected final void removeTask(){
        this.unregisterTask();
    }
    
    private void unregisterTask(){
        if (this.owner!=null){
            ServiceBinding sb=(ServiceBinding)owner.get();
            if (sb!=null){
                // Removing a missing key or tag has no effect.
                sb.tasksById.remove(Long.valueOf(taskId));
                if (tag!=null) sb.tags.remove(tag);
            }
        }
    }

    protected final HttpUriRequest buildRequest(){
        HttpUriRequest ret;
        if (usePost){ // post表单，设置entity
            HttpPost post=new HttpPost(url);
            // A POST with a null entity is sent with no body.
            if (entity!=null) post.setEntity(entity);
            ret=post;
        }else{
            ret=new HttpGet(url);
        }
        return ret;
    }
    
    /** 读取整个HTTP流到字节级别。被取消或出错时返回null。 */
    protected final byte[] readStream(InputStream in){
        try{
            byte[] buf=new byte[4 * 1024]; // 4K Buffer
            ByteArrayOutputStream bos=new ByteArrayOutputStream();
            // Reads 4 KB chunks until read returns -1, then returns every byte; an empty stream
            // gives an empty array. If the task is cancelled before EOF, or any Throwable occurs,
            // the result is null. The stream is not closed here.
            while(!cancelled){
                int n=in.read(buf);
                if (n<0) return bos.toByteArray();
                bos.write(buf, 0, n);
            }
        }catch(Throwable e){
        }
        return null;
    }

}
