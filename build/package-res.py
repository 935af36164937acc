#!/usr/bin/env python3
"""Packages the app's resources for the Maven build (run by maven-antrun in generate-sources).

Usage: package-res.py TARGET_DIR, after maven-dependency-plugin has copied the AARs into TARGET_DIR/aars.
- puts each AAR's classes on the class path (target/classes; androidx.test's monitor in target/test-classes);
- copies the AARs' res with the three rewrites Debian's aapt (API 29) needs, then runs aapt on
  src/main/res plus those, writing target/app.apk and the R classes of the library packages;
- drops the generated R of the app and of androidx.recyclerview (src/main/java holds them) after
  checking that their hand-written ids equal aapt's (src/main/res/values/public.xml pins them);
- writes Robolectric's test_config.properties.
"""
import os, re, shutil, subprocess, sys, zipfile

FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
OWN_R = ['com/selnera/voucherapp/R.java', 'androidx/recyclerview/R.java']

base = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
target = os.path.abspath(sys.argv[1])
aars = os.path.join(target, 'aars')
res_out = os.path.join(target, 'aar-res')
gen = os.path.join(target, 'generated-sources', 'r')
for d in (res_out, gen):
    shutil.rmtree(d, ignore_errors=True)
    os.makedirs(d)

ID_TAG = re.compile(r'<id\s+name="([^"]+)"\s*/>')
ANDROID_ATTR = re.compile(r'<attr\b[^>]*name="android:[^>]*>')


def rewrite(path, layout):
    with open(path, encoding='utf-8') as f:
        s = f.read()
    if layout:
        s = s.replace('"@id/', '"@+id/')
    else:
        s = ID_TAG.sub(r'<item type="id" name="\1"/>', s)
        s = ANDROID_ATTR.sub(lambda m: re.sub(r'\s+format="[^"]*"', '', m.group(0)), s)
    with open(path, 'w', encoding='utf-8') as f:
        f.write(s)


res_args, packages = [], []
for file in sorted(os.listdir(aars)):
    name = file[:-len('.aar')]
    aar = os.path.join(target, 'aar', name)
    shutil.rmtree(aar, ignore_errors=True)
    with zipfile.ZipFile(os.path.join(aars, file)) as z:
        z.extractall(aar)
    jar = os.path.join(aar, 'classes.jar')
    if os.path.isfile(jar):
        dest = 'test-classes' if name.startswith('monitor') else 'classes'
        with zipfile.ZipFile(jar) as z:
            z.extractall(os.path.join(target, dest),
                         [n for n in z.namelist()
                          if not n.startswith('META-INF/') or n.endswith('.kotlin_module')])
    res = os.path.join(aar, 'res')
    if not os.path.isdir(res) or not os.listdir(res):
        continue
    copy = os.path.join(res_out, name)
    shutil.copytree(res, copy)
    for root, _, files in os.walk(copy):
        kind = os.path.basename(root)
        for f in files:
            if f.endswith('.xml') and (kind.startswith('values') or kind.startswith('layout')):
                rewrite(os.path.join(root, f), kind.startswith('layout'))
    res_args += ['-S', copy]
    with open(os.path.join(aar, 'AndroidManifest.xml'), encoding='utf-8') as f:
        packages.append(re.search(r'package="([^"]+)"', f.read()).group(1))

subprocess.run(['aapt', 'package', '-f', '-m', '--auto-add-overlay',
                '-M', os.path.join(base, 'src/main/AndroidManifest.xml'),
                '-S', os.path.join(base, 'src/main/res'), *res_args,
                '-I', FRAMEWORK, '-J', gen, '--extra-packages', ':'.join(packages),
                '-F', os.path.join(target, 'app.apk')], check=True)

FIELD = re.compile(r'class (\w+) \{|int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+);')


def ids(path):
    out, kind = {}, None
    with open(path, encoding='utf-8') as f:
        for m in FIELD.finditer(f.read()):
            if m.group(1):
                kind = m.group(1)
            elif kind not in ('attr', 'styleable'):
                out[kind + '.' + m.group(2)] = int(m.group(3), 0)
    return out


for rel in OWN_R:
    made = ids(os.path.join(gen, rel))
    wrong = [k for k, v in ids(os.path.join(base, 'src/main/java', rel)).items() if made.get(k, v) != v]
    if wrong:
        sys.exit('%s: ids differ from aapt\'s (see public.xml): %s' % (rel, ', '.join(wrong[:20])))
    os.remove(os.path.join(gen, rel))

tools = os.path.join(target, 'test-classes', 'com', 'android', 'tools')
os.makedirs(tools, exist_ok=True)
with open(os.path.join(tools, 'test_config.properties'), 'w') as f:
    f.write('android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.selnera.voucherapp\n'
            % (os.path.join(target, 'app.apk'), os.path.join(base, 'src/main/AndroidManifest.xml')))
