/*
 * A single shared scene graph that queues node creation, addition, removal and messages, and
 * applies them only when update runs, so callers can ask for changes at any time between ticks.
 * Each update first delivers queued messages to live nodes. Then updateGraphState builds queued
 * nodes by reflection, appends ready-made queued nodes and shuts down queued removals. Finally
 * every live node is updated. Drawing and collision queries walk the live list in index order, so
 * a node's position sets both its draw order and its hit priority. releaseInstance flushes every
 * queue before the shared instance is dropped.
 */
package com.velteno.liboffers.gui.ui.scenegraph;

import android.content.Context;
import android.graphics.PointF;

import com.velteno.liboffers.utils.OffersLog;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;

public class Scenegraph {
    /**
     * Created on the first getInstance call and cleared by releaseInstance, after which
     * getInstance builds a fresh, empty graph; neither method takes a lock.
     */
    private static Scenegraph ourInstance = null;

    private static final String LOG_TAG = "OffersScenegraph";
    private static final boolean ENABLE_SCENEGRAPH_LOG = false;

    public static final boolean ENABLE_SCENENODE_LOG = false;

    public static Scenegraph getInstance() {
        if (ourInstance == null) {
            ourInstance = new Scenegraph();
        }
        return ourInstance;
    }

    /**
     * Shutting down before clearing the reference means every live or queued node is shut down, or
     * discarded if only a creation spec, before the graph is lost.
     */
    public static void releaseInstance() {
        if (ourInstance != null) {
            ourInstance.shutdown();
            ourInstance = null;
        }
    }

    public static boolean hasSharedInstance() {
        return ourInstance != null;
    }

    /**
     * Live nodes in draw order; index 0 is drawn first and hit-tested first.
     */
    private ArrayList<SceneNode> nodes;
    /**
     * Pending creation specs keyed by class, top and optionally data, context and delegate,
     * consumed by updateGraphState.
     */
    private ArrayList<HashMap<String, Object>> createNodes;
    /**
     * Already-built nodes that join the end of the live list on the next update.
     */
    private ArrayList<SceneNode> addNodes;
    /**
     * Nodes to shut down and drop from the live list at the end of the next updateGraphState.
     */
    private ArrayList<SceneNode> removeNodes;
    /**
     * Pending messages, each holding a target class name and the message map.
     */
    private ArrayList<HashMap<String, Object>> messages;

    Scenegraph() {
        OffersLog.d(LOG_TAG, "Constructor", ENABLE_SCENEGRAPH_LOG);
        nodes = new ArrayList<SceneNode>();
        createNodes = new ArrayList<HashMap<String, Object>>();
        addNodes = new ArrayList<SceneNode>();
        removeNodes = new ArrayList<SceneNode>();

        messages = new ArrayList<HashMap<String, Object>>();
    }

    /**
     * Pending removals are flushed first so they get their shutdown call; pending adds are shut
     * down without ever going live, and creation specs are dropped unbuilt.
     */
    public void shutdown() {
        OffersLog.d(LOG_TAG, "Scenegraph shutdown", ENABLE_SCENEGRAPH_LOG);
        removeAllNodesToBeRemoved();
        removeAllNodesToBeAdded();
        removeAllNodesToBeCreated();
        removeAllNodes();
    }

    public void createNode(String classNameString, Boolean top, HashMap<String,Object> data) {
        createNode(classNameString, top, data, null, null);
    }

    public void createNode(String classNameString, Boolean top, HashMap<String,Object> data, Context context) {
        createNode(classNameString, top, data, context, null);
    }

    /**
     * Only records a spec; the node is built on the next update. Given a context, the class needs
     * a public constructor taking Context, otherwise a public no-argument one. top must not be
     * null because it is unboxed when the node is placed.
     */
    public void createNode(String classNameString, Boolean top, HashMap<String,Object> data, Context context, ScenegraphDelegate delegate) {
        OffersLog.d(LOG_TAG, "createNode", ENABLE_SCENEGRAPH_LOG);
        HashMap<String, Object> spec = new HashMap<String, Object>(3);
        spec.put("class", classNameString);
        spec.put("top", top);
        if (data != null) {
            spec.put("data", data);
        }
        if (context != null) {
            spec.put("context", context);
        }
        if (delegate != null) {
            spec.put("delegate", delegate);
        }
        createNodes.add(spec);
    }

    /**
     * The node goes live at the next update, appended after any nodes created in that same update.
     */
    public void addNode(SceneNode node) {
        if (node == null) throw new IllegalArgumentException("Trying to add invalid node to scenegraph");
        OffersLog.d(LOG_TAG, "addNode", ENABLE_SCENEGRAPH_LOG);
        if (node!=null)
            addNodes.add(node);
    }

    public void removeNode(SceneNode node) {
        if (node == null) throw new IllegalArgumentException("Trying to remove invalid node from scenegraph");
        OffersLog.d(LOG_TAG, "removeNode", ENABLE_SCENEGRAPH_LOG);
        if (node!=null)
            removeNodes.add(node);
    }

    /**
     * Matches the exact runtime class, so subclasses are left alone, and only live nodes are
     * queued; nodes still waiting to be created or added are not.
     */
    public void removeAllNodesOfType(Class check) {
        for (SceneNode existing : nodes) {
            if (existing.getClass() == check) removeNodes.add(existing);
        }
    }

    /**
     * Clears only the live list; the queues are untouched.
     */
    void removeAllNodes() {
        for (SceneNode existing : nodes) existing.shutdown();
        nodes.clear();
    }

    public Integer numberOfNodesInScene() {
        return nodes.size();
    }

    /**
     * Counts live plus queued-for-add nodes of the exact class, without subtracting queued
     * removals: two live A nodes, one of them queued for removal, plus one queued A add gives 3.
     */
    public Integer numberOfNodesInSceneOfType(Class check) {
        Integer ret = 0;
        for (SceneNode existing : nodes) ret = existing.getClass() == check ? ret + 1 : ret;
        for (SceneNode existing : addNodes) ret = existing.getClass() == check ? ret + 1 : ret;
        return ret;
    }

    public void removeAllNodesToBeCreated() {
        createNodes.clear();
    }

    public Integer numberOfNodesToBeCreated() {
        return createNodes.size();
    }

    /**
     * Each spec's name is resolved with Class.forName; a name that cannot be resolved is logged
     * and not counted.
     */
    public Integer numberOfNodesToBeCreatedOfType(Class check) {
        Integer ret = 0;
        for (HashMap<String, Object> existing : createNodes) {
            String classNameString = (String) existing.get("class");
            if (classNameString != null && classNameString.length() > 0) {
                try {
                    Class clazz = Class.forName(classNameString);
                    ret = clazz == check ? ret + 1 : ret;
                }
                catch (ClassNotFoundException exception) {
                    OffersLog.e(LOG_TAG, "Class not found when counting nodes to be created");
                }
            }
        }
        return ret;
    }

    /**
     * Queued nodes are shut down even though they were never live.
     */
    public void removeAllNodesToBeAdded() {
        for (SceneNode existing : addNodes) existing.shutdown();
        addNodes.clear();
    }

    public Integer numberOfNodesToBeAddedToScene() {
        return addNodes.size();
    }

    public Integer numberOfNodesToBeAddedToSceneOfType(Class check) {
        Integer ret = 0;
        for (SceneNode existing : addNodes) ret = existing.getClass() == check ? ret + 1 : ret;
        return ret;
    }

    /**
     * Each node is shut down, then nodes.remove drops its first matching entry; a queued node that
     * was never live is still shut down.
     */
    public void removeAllNodesToBeRemoved() {
        for (SceneNode existing : removeNodes) {
            OffersLog.d(LOG_TAG, "Removing scene node from graph: " + existing, ENABLE_SCENEGRAPH_LOG);
            existing.shutdown();
            nodes.remove(existing);
        }
        removeNodes.clear();
    }

    public Integer numberOfNodesToBeRemovedFromScene() {
        return removeNodes.size();
    }

    public void recreateAssetsForAllNodes() {
        for (SceneNode node : nodes) {
            node.recreateAssets();
        }
    }

    /**
     * Stores the class name rather than the class, and processMessageQueue compares names exactly,
     * so subclasses are not reached. Delivery happens at the start of the next update, before that
     * update's queued nodes go live, so those nodes miss it.
     */
    public void sendMessageToNodesOfType(Class check, HashMap<String, Object> message) {
        HashMap<String, Object> spec = new HashMap<String, Object>(2);
        spec.put("class", check.getName());
        spec.put("message", message);
        messages.add(spec);
    }

    void processMessageQueue() {
        // A node that throws is logged and the remaining nodes of that class still receive the
        // message.
        for (HashMap<String, Object> existing : messages) {
            String classNameString = (String) existing.get("class");
            if (classNameString != null && classNameString.length() > 0) {
                HashMap<String, Object> message = (HashMap<String, Object>)existing.get("message");
                if (message != null) {
                    for (SceneNode node : nodes) {
                        if (node.getClass().getName().equals(classNameString)) {
                            try {
                                node.processMessage(message);
                            } catch (Throwable e) {
                                OffersLog.e(LOG_TAG, "Failed to process message in node " + node);
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
        messages.clear();
    }

    /**
     * Each phase is wrapped on its own so a failure in messages or graph changes still lets the
     * nodes update; both times go unchanged to every node.
     */
    public void update(double timeElapsed, double timeStep) {
        try { processMessageQueue(); } catch (Throwable e) { OffersLog.e(LOG_TAG, "Failed to process messages"); e.printStackTrace();}
        try { updateGraphState(); } catch (Throwable e) { OffersLog.e(LOG_TAG, "Failed to update graph state"); e.printStackTrace();}
        for (SceneNode node : nodes) {
            try {
                node.update(timeElapsed, timeStep);
            } catch (Throwable e) {
                OffersLog.e(LOG_TAG, "Failed to update node " + node);
                e.printStackTrace();
            }
        }
    }

    @SuppressWarnings("unchecked")
    void updateGraphState() {
        // For each spec: resolve the class, construct it, initialise it with data (which may be
        // null), place it by top, then notify the delegate.
        for(HashMap<String, Object> spec : createNodes) {
            String classNameString = (String)spec.get("class");
            if (classNameString != null && classNameString.length() > 0) {
                OffersLog.d(LOG_TAG,"Creating node of class: " + classNameString, ENABLE_SCENEGRAPH_LOG);
                Boolean top = (Boolean)spec.get("top");
                HashMap<String, Object> data = (HashMap<String, Object>)spec.get("data");
                Context context = (Context)spec.get("context");
                try {
                    Class clazz = Class.forName(classNameString);
                    if(clazz != null) {
                        try {
                            OffersLog.d(LOG_TAG,"Constructing scene node", ENABLE_SCENEGRAPH_LOG);
                            SceneNode node = null;
                            if (context != null) {
                                Constructor constructor = clazz.getConstructor(Context.class);
                                node = (SceneNode) constructor.newInstance(context);
                            } else {
                                Constructor constructor = clazz.getConstructor();
                                node = (SceneNode) constructor.newInstance();
                            }
                            // If initialise throws, the node is shut down and the error is
                            // rethrown into the outer Throwable catch, so the node is never placed
                            // and its delegate is never told.
                            if (node != null)
                            try {
                                OffersLog.d(LOG_TAG,"Initialising scene node", ENABLE_SCENEGRAPH_LOG);
                                node.initialise(data);
                            } catch (Throwable e) {
                                OffersLog.e(LOG_TAG,"Exception occured when trying to initialise node");
                                e.printStackTrace();
                                node.shutdown();
                                throw e;
                            }
                            OffersLog.d(LOG_TAG,"Adding scene node to graph: " + node, ENABLE_SCENEGRAPH_LOG);
                            // With nodes [A, B] and a new C, top true gives [A, B, C] and C draws
                            // last; top false gives [C, A, B].
                            if (top)
                                nodes.add(node);
                            else
                                nodes.add(0, node);

                            //send delegates OnNodeAdded message directly => no delay
                            if (spec.containsKey("delegate")) {
                                // Called during this update, before later specs in the same queue
                                // are built.
                                ScenegraphDelegate delegate = (ScenegraphDelegate)spec.get("delegate");
                                delegate.OnNodeAdded(node);
                            }

                        } catch (NoSuchMethodException e) {
                            // Raised when the class lacks the public constructor matching whether
                            // a context was supplied.
                            OffersLog.e(LOG_TAG,"No such method when trying to add node");
                        } catch (InstantiationException e) {
                            OffersLog.e(LOG_TAG,"Instantiation exception when trying to add node");
                        } catch (Throwable e) {
                            OffersLog.e(LOG_TAG,"Exception when trying to add node");
                            e.printStackTrace();
                        }
                    }
                }
                catch (ClassNotFoundException exception) {
                    OffersLog.e(LOG_TAG,"Class not found when trying to add node");
                }
            }
        }
        // Every spec is discarded here, including ones that failed, so a failed creation is not
        // retried.
        createNodes.clear();

        // Queued nodes are appended after this update's created nodes.
        for(SceneNode node : addNodes) {
            OffersLog.d(LOG_TAG,"Adding scene node to graph: " + node, ENABLE_SCENEGRAPH_LOG);
            nodes.add(node);
        }
        addNodes.clear();


        // Removal runs last, so a node added and queued for removal before the same update is
        // added and then shut down and dropped in that update.
        removeAllNodesToBeRemoved();
    }

    public void drawWithProjectionMatrix(float[] projectionMatrix) {
        for(SceneNode node : nodes) {
            node.draw(projectionMatrix);
        }
    }

    /**
     * Returns the first node in list order whose hitTest accepts the point, or null; where nodes
     * overlap, the lower index wins.
     */
    public SceneNode pointCollision(PointF touch) {
        SceneNode ret = null;
        for(SceneNode node : nodes) {
            if(node.hitTest(touch)) {
                ret = node;
                break;
            }
        }
        return ret;
    }

    /**
     * Tests the subject's circle against every other node with collision enabled and returns the
     * first hit in list order; the subject's own collisionEnabled is not checked.
     */
    public SceneNode nodeCollision(SceneNode subject) {
        PointF centre = subject.position();
        float radius = subject.radius();
        SceneNode ret = null;
        for(SceneNode node : nodes) {
            if (node != subject && node.collisionEnabled()) {
                if (node.hitTest(centre, radius)) {
                    ret = node;
                    break;
                }
            }
        }
        return ret;
    }

}
