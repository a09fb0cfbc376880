#!/usr/bin/env python3
"""Writes a values file that keeps the resource ids of the committed R.java.

For every resource that res/ defines and R.java names, a <public> line with R.java's id;
for each such id that only a layout's @+id defines, an <item type="id"> line as well.
Usage: keep_ids.py R.java RES_DIR OUT_FILE
"""
import os
import re
import sys
import xml.etree.ElementTree as ET

r_java, res_dir, out_file = sys.argv[1:4]

ids = {}
kind = None
for line in open(r_java, encoding='utf-8'):
    m = re.match(r'\s*public static final class (\w+)', line)
    if m:
        kind = m.group(1)
        continue
    m = re.match(r'\s*public static final int (\w+)=(0x[0-9a-fA-F]+);', line)
    if m and kind != 'styleable':
        ids[(kind, m.group(1))] = m.group(2)

defined = set()
layout_ids = set()
ANDROID = '{http://schemas.android.com/apk/res/android}'
for folder in sorted(os.listdir(res_dir)):
    kind = folder.split('-')[0]
    path = os.path.join(res_dir, folder)
    for name in sorted(os.listdir(path)):
        file = os.path.join(path, name)
        if kind != 'values':
            defined.add((kind, name.split('.')[0]))
            if name.endswith('.xml'):
                for elem in ET.parse(file).iter():
                    for value in elem.attrib.values():
                        if value.startswith('@+id/'):
                            layout_ids.add(value[5:])
            continue
        for elem in ET.parse(file).getroot():
            tag, name = elem.tag, elem.get('name')
            if tag == 'item' and elem.get('type'):
                tag = elem.get('type')
            elif tag in ('string-array', 'integer-array'):
                tag = 'array'
            elif tag == 'declare-styleable':
                for attr in elem.findall('attr'):
                    defined.add(('attr', attr.get('name')))
                continue
            defined.add((tag, name))

with open(out_file, 'w', encoding='utf-8') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for name in sorted(layout_ids):
        if ('id', name) in ids and ('id', name) not in defined:
            out.write('    <item type="id" name="%s"/>\n' % name)
            defined.add(('id', name))
    for kind, name in sorted(defined):
        key = (kind, name.replace('.', '_'))
        if key in ids:
            out.write('    <public type="%s" name="%s" id="%s"/>\n' % (kind, name, ids[key]))
    out.write('</resources>\n')
