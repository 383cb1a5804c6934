#!/usr/bin/env python3
"""Writes stubs/native/vizornative.c, the engine stand-in, from the compiled classes.

Run from the project's root after a compile (mvn compile): every `native` method of a class built
from src/main/java gets one JNI function that logs its call. The C file's head (its comment and
the logging helpers, up to the first JNI function) is kept as it stands.
"""
import os
import struct
import sys

CLASSES = "target/classes"
SOURCES = "src/main/java"
OUT = "stubs/native/vizornative.c"

C_TYPES = {"V": "void", "Z": "jboolean", "B": "jbyte", "C": "jchar", "S": "jshort", "I": "jint",
           "J": "jlong", "F": "jfloat", "D": "jdouble", "Ljava/lang/String;": "jstring", "[B": "jbyteArray"}


def parse_class(path):
    with open(path, "rb") as f:
        data = f.read()
    pos = 10
    count = struct.unpack(">H", data[8:10])[0]
    pool = [None] * count
    i = 1
    while i < count:
        tag = data[pos]
        if tag == 1:
            n = struct.unpack(">H", data[pos + 1:pos + 3])[0]
            pool[i] = data[pos + 3:pos + 3 + n].decode("utf-8", "replace")
            pos += 3 + n
        elif tag in (3, 4):
            pos += 5
        elif tag in (5, 6):
            pos += 9
            i += 1
        elif tag in (7, 8, 16, 19, 20):
            pool[i] = ("ref", struct.unpack(">H", data[pos + 1:pos + 3])[0])
            pos += 3
        elif tag == 15:
            pos += 4
        else:
            pos += 5
        i += 1
    this_class = pool[pool[struct.unpack(">H", data[pos + 2:pos + 4])[0]][1]]
    pos += 6
    interfaces = struct.unpack(">H", data[pos:pos + 2])[0]
    pos += 2 + 2 * interfaces

    def skip_members(pos, keep):
        n = struct.unpack(">H", data[pos:pos + 2])[0]
        pos += 2
        for _ in range(n):
            flags, name, desc, attrs = struct.unpack(">HHHH", data[pos:pos + 8])
            pos += 8
            for _ in range(attrs):
                pos += 6 + struct.unpack(">I", data[pos + 2:pos + 6])[0]
            if keep is not None and flags & 0x0100:
                keep.append((pool[name], pool[desc], bool(flags & 0x0008)))
        return pos

    pos = skip_members(pos, None)
    natives = []
    skip_members(pos, natives)
    return this_class, natives


def mangle(s):
    out = []
    for ch in s:
        if ch == "/":
            out.append("_")
        elif ch == "_":
            out.append("_1")
        elif ch == ";":
            out.append("_2")
        elif ch == "[":
            out.append("_3")
        elif ch.isascii() and ch.isalnum():
            out.append(ch)
        else:
            out.append("_0%04x" % ord(ch))
    return "".join(out)


def split_args(desc):
    args, i, inner = [], 0, desc[1:desc.index(")")]
    while i < len(inner):
        j = i
        while inner[j] == "[":
            j += 1
        if inner[j] == "L":
            j = inner.index(";", j)
        args.append(inner[i:j + 1])
        i = j + 1
    return args, desc[desc.index(")") + 1:]


def function(cls, name, desc, overloaded):
    args, ret = split_args(desc)
    jname = "Java_" + mangle(cls) + "_" + mangle(name)
    if overloaded:
        jname += "__" + mangle(desc[1:desc.index(")")])
    params = ["JNIEnv *env", "jobject self"]
    body = []
    for n, a in enumerate(args):
        ctype = C_TYPES.get(a, "jobject")
        params.append("%s a%d" % (ctype, n))
        if a in ("J", "I", "S", "B", "C"):
            body.append("J(&l, a%d);" % n)
        elif a in ("F", "D"):
            body.append("D(&l, a%d);" % n)
        elif a == "Z":
            body.append("Z(&l, a%d);" % n)
        elif a == "Ljava/lang/String;":
            body.append("S(env, &l, a%d);" % n)
        elif a == "[B":
            body.append("B(env, &l, a%d);" % n)
        else:
            body.append("O(&l, a%d);" % n)
    simple = cls.rsplit("/", 1)[-1]
    rtype = C_TYPES.get(ret, "jobject")
    lines = ["JNIEXPORT %s JNICALL %s(%s) {" % (rtype, jname, ", ".join(params)),
             '    line l = begin("%s.%s");' % (simple, name)]
    lines += ["    " + b for b in body]
    lines.append("    end(env, &l);")
    if ret == "V":
        pass
    elif cls.endswith("/NativeApp") and name == "getLibraryAbi":
        lines.append("    return (*env)->NewStringUTF(env, LIBRARY_ABI);")
    elif rtype in ("jobject", "jstring", "jbyteArray"):
        lines.append("    return NULL;")
    else:
        lines.append("    return 0;")
    lines.append("}")
    return "\n".join(lines)


def main():
    with open(OUT) as f:
        out = [f.read().split("\n\nJNIEXPORT", 1)[0]]
    for root, _, files in sorted(os.walk(CLASSES)):
        for f in sorted(files):
            if not f.endswith(".class"):
                continue
            rel = os.path.relpath(os.path.join(root, f), CLASSES)
            top = rel.split("$")[0].removesuffix(".class")
            if not os.path.exists(os.path.join(SOURCES, top + ".java")):
                continue
            cls, natives = parse_class(os.path.join(root, f))
            names = [n for n, _, _ in natives]
            for name, desc, _ in natives:
                out.append(function(cls, name, desc, names.count(name) > 1))
    with open(OUT, "w") as f:
        f.write("\n\n".join(out) + "\n")
    print("%s: %d functions" % (OUT, len(out) - 1))


if __name__ == "__main__":
    sys.exit(main())
