#!/usr/bin/env python3
"""Copies an AAR's res folder, rewriting what Debian's aapt 1 rejects (see ANDROID-BUILD.md)."""
import os, re, shutil, sys

src, dst = sys.argv[1], sys.argv[2]
for folder in os.listdir(src):
    m = re.search(r"-v(\d+)", folder)
    if m and int(m.group(1)) >= 30:
        continue
    for root, _, files in os.walk(os.path.join(src, folder)):
        out = os.path.join(dst, os.path.relpath(root, src))
        os.makedirs(out, exist_ok=True)
        for f in files:
            p, q = os.path.join(root, f), os.path.join(out, f)
            if not f.endswith(".xml"):
                shutil.copy(p, q)
                continue
            text = open(p, encoding="utf-8").read()
            if folder.startswith("values"):
                text = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', text)
                text = re.sub(r'<attr name="(android:[^"]+)" format="[^"]*"', r'<attr name="\1"', text)
                text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
                for name in re.findall(r'<dimen name="([^"]+)">[\d.]+%</dimen>', text):
                    text = text.replace("@dimen/" + name + "<", "@fraction/" + name + "<")
                text = re.sub(r'<dimen name="([^"]+)">([\d.]+%)</dimen>', r'<item type="fraction" name="\1">\2</item>', text)
            elif folder.startswith("layout"):
                text = re.sub(r'"@id/', '"@+id/', text)
            open(q, "w", encoding="utf-8").write(text)
