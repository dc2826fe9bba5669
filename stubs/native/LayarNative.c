/*
 * Stand-in for the native scene graph engine (not rebuilt here): the natives of
 * com.pelvalia.core.scenegraph.SceneGraph, com.pelvalia.player.scenegraph.JNINode and
 * com.pelvalia.core.scenegraph.drivers.ConstantDriver. Each node keeps its label, enabled flag and
 * children; SceneGraph.toString prints the tree. Nothing is drawn: renderables, drivers (with their
 * transforms) and modifiers are accepted and not kept. A Java Node is found by its "ptr" field (as
 * JNINode has).
 * Nodes are reference counted: one reference for the Java object (dropped by finalize/delete) and
 * one per parent.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

typedef struct node {
    char *label;
    int enabled;
    int refs;
    struct node *parent;
    struct node **children;
    int count, capacity;
} node;

static char *copy(const char *s) {
    return memcpy(malloc(strlen(s) + 1), s, strlen(s) + 1);
}

static node *node_new(const char *label) {
    node *n = calloc(1, sizeof(node));
    n->label = copy(label);
    n->enabled = 1;
    n->refs = 1;
    return n;
}

static void node_unref(node *n);

static void node_detach(node *child) {
    node *p = child->parent;
    if (p == NULL) return;
    for (int i = 0; i < p->count; i++) {
        if (p->children[i] == child) {
            memmove(&p->children[i], &p->children[i + 1], (p->count - i - 1) * sizeof(node *));
            p->count--;
            break;
        }
    }
    child->parent = NULL;
    node_unref(child);
}

static void node_clear(node *n) {
    while (n->count > 0) node_detach(n->children[n->count - 1]);
}

static void node_unref(node *n) {
    if (--n->refs > 0) return;
    node_clear(n);
    free(n->children);
    free(n->label);
    free(n);
}

static void node_add(node *parent, node *child) {
    if (child->parent == parent) return;
    child->refs++;
    node_detach(child);
    if (parent->count == parent->capacity) {
        parent->capacity = parent->capacity ? parent->capacity * 2 : 4;
        parent->children = realloc(parent->children, parent->capacity * sizeof(node *));
    }
    parent->children[parent->count++] = child;
    child->parent = parent;
}

/* The native node of a Java Node, or NULL (with an exception pending) when it has none. */
static node *node_of(JNIEnv *env, jobject obj) {
    if (obj == NULL) return NULL;
    jclass cls = (*env)->GetObjectClass(env, obj);
    jfieldID field = NULL;
    while (cls != NULL && field == NULL) {
        field = (*env)->GetFieldID(env, cls, "ptr", "J");
        if (field == NULL) {
            (*env)->ExceptionClear(env);
            cls = (*env)->GetSuperclass(env, cls);
        }
    }
    if (field == NULL) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalArgumentException"),
                         "Node without a native handle");
        return NULL;
    }
    return (node *)(intptr_t)(*env)->GetLongField(env, obj, field);
}

typedef struct { char *text; size_t len, cap; } buffer;

static void append(buffer *b, const char *s) {
    size_t n = strlen(s);
    if (b->len + n + 1 > b->cap) {
        b->cap = (b->len + n + 1) * 2;
        b->text = realloc(b->text, b->cap);
    }
    memcpy(b->text + b->len, s, n + 1);
    b->len += n;
}

static void print(buffer *b, node *n, int depth) {
    for (int i = 0; i < depth; i++) append(b, "  ");
    append(b, n->label[0] ? n->label : "(node)");
    if (!n->enabled) append(b, " (disabled)");
    append(b, "\n");
    for (int i = 0; i < n->count; i++) print(b, n->children[i], depth + 1);
}

/* ---- SceneGraph ---- */

JNIEXPORT jlong JNICALL Java_com_pelvalia_core_scenegraph_SceneGraph_alloc(JNIEnv *env, jclass cls) {
    return (jlong)(intptr_t)node_new("root");
}

JNIEXPORT void JNICALL Java_com_pelvalia_core_scenegraph_SceneGraph_delete(JNIEnv *env, jclass cls, jlong ptr) {
    node_unref((node *)(intptr_t)ptr);
}

/* A null parent means the root. */
JNIEXPORT void JNICALL Java_com_pelvalia_core_scenegraph_SceneGraph_addNode(JNIEnv *env, jclass cls, jlong ptr,
                                                                            jobject child, jobject parent) {
    node *c = node_of(env, child);
    if (c == NULL) return;
    node *p = parent == NULL ? (node *)(intptr_t)ptr : node_of(env, parent);
    if (p == NULL) return;
    node_add(p, c);
}

JNIEXPORT void JNICALL Java_com_pelvalia_core_scenegraph_SceneGraph_removeNode(JNIEnv *env, jclass cls, jlong ptr,
                                                                               jobject obj) {
    node *n = node_of(env, obj);
    if (n != NULL) node_detach(n);
}

JNIEXPORT jstring JNICALL Java_com_pelvalia_core_scenegraph_SceneGraph_toString(JNIEnv *env, jclass cls, jlong ptr) {
    buffer b = { NULL, 0, 0 };
    append(&b, "");
    print(&b, (node *)(intptr_t)ptr, 0);
    jstring s = (*env)->NewStringUTF(env, b.text);
    free(b.text);
    return s;
}

/* ---- JNINode ---- */

JNIEXPORT jlong JNICALL Java_com_pelvalia_player_scenegraph_JNINode_alloc(JNIEnv *env, jobject self) {
    return (jlong)(intptr_t)node_new("");
}

/* Takes the node out of the tree: off its parent, its children off it. */
JNIEXPORT void JNICALL Java_com_pelvalia_player_scenegraph_JNINode_destroy(JNIEnv *env, jobject self, jlong ptr) {
    node *n = (node *)(intptr_t)ptr;
    node_clear(n);
    node_detach(n);
}

JNIEXPORT void JNICALL Java_com_pelvalia_player_scenegraph_JNINode_delete(JNIEnv *env, jobject self, jlong ptr) {
    node_unref((node *)(intptr_t)ptr);
}

JNIEXPORT void JNICALL Java_com_pelvalia_player_scenegraph_JNINode_setEnabled(JNIEnv *env, jobject self, jlong ptr,
                                                                             jboolean enabled) {
    ((node *)(intptr_t)ptr)->enabled = enabled ? 1 : 0;
}

JNIEXPORT void JNICALL Java_com_pelvalia_player_scenegraph_JNINode_setLabel(JNIEnv *env, jobject self, jlong ptr,
                                                                           jstring label) {
    node *n = (node *)(intptr_t)ptr;
    const char *s = label == NULL ? "" : (*env)->GetStringUTFChars(env, label, NULL);
    free(n->label);
    n->label = copy(s);
    if (label != NULL) (*env)->ReleaseStringUTFChars(env, label, s);
}

JNIEXPORT void JNICALL Java_com_pelvalia_player_scenegraph_JNINode_setRenderable(JNIEnv *env, jobject self, jlong ptr,
                                                                                jobject renderable) {
}

JNIEXPORT void JNICALL Java_com_pelvalia_player_scenegraph_JNINode_setDrivers(JNIEnv *env, jobject self, jlong ptr,
                                                                             jobjectArray drivers) {
}

JNIEXPORT void JNICALL Java_com_pelvalia_player_scenegraph_JNINode_setModifiers(JNIEnv *env, jobject self, jlong ptr,
                                                                               jobjectArray modifiers) {
}

/* ---- ConstantDriver: a fixed transform, not kept ---- */

JNIEXPORT jlong JNICALL Java_com_pelvalia_core_scenegraph_drivers_ConstantDriver_alloc(JNIEnv *env, jclass cls) {
    return 0;
}

JNIEXPORT void JNICALL Java_com_pelvalia_core_scenegraph_drivers_ConstantDriver_delete(JNIEnv *env, jclass cls,
                                                                                      jlong ptr) {
}

JNIEXPORT void JNICALL Java_com_pelvalia_core_scenegraph_drivers_ConstantDriver_setTransform(JNIEnv *env, jclass cls,
                                                                                            jlong ptr, jfloatArray m) {
}
