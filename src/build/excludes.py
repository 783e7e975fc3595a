#!/usr/bin/env python3
"""Recomputes the files that stay out of the build, and writes them where the project keeps them.

usage (from the project root, after `mvn -B -DskipTests package` has unpacked the AARs and run aapt once):
    python3 src/build/excludes.py

It compiles src/main/java and stubs/ with javac against the build's class path, leaves out every file that has
errors, and repeats until the rest compiles (a file that needs a left-out class is left out in the next round).
Then it writes the list into pom.xml (maven-compiler-plugin <excludes>, between the EXCLUDES markers) and into the
README's last section, each file with its first reason, or, for a renamed copy in package unnamed whose named twin
is built (../shared/data/twins.tsv), as that copy.
"""
import csv, os, re, shutil, subprocess, sys

ROOT = os.getcwd()
TWINS = os.path.join(ROOT, '..', 'shared', 'data', 'twins.tsv')
SCREENS = os.path.join(ROOT, '..', 'shared', 'data', 'out_screens.tsv')
ERR = re.compile(r'^(/[^:]+\.java):\d+: error: (.*)$')


def classpath():
    out = os.path.join(ROOT, 'target', 'excludes-cp.txt')
    subprocess.run(['mvn', '-q', '-B', 'dependency:build-classpath', '-Dmdep.includeScope=compile',
                    '-Dmdep.outputFile=' + out], check=True)
    jars = [j for j in open(out).read().strip().split(':') if j.endswith('.jar')]
    # only what the build put into target/classes before compiling: the AARs' classes and the stripped platform
    # classes (android.*, androidx.*); the app's own classes there may be stale
    base = os.path.join(ROOT, 'target', 'excludes-base')
    subprocess.run(['rm', '-rf', base])
    for pkg in ['android', 'androidx']:
        src = os.path.join(ROOT, 'target', 'classes', pkg)
        if os.path.isdir(src):
            shutil.copytree(src, os.path.join(base, pkg))
    return [base] + jars


def sources():
    out = []
    for base in ['src/main/java', 'stubs', 'target/generated-sources/r']:
        for r, _, fs in os.walk(os.path.join(ROOT, base)):
            out += [os.path.relpath(os.path.join(r, f), ROOT) for f in fs if f.endswith('.java')]
    return sorted(out)


def main():
    cp = classpath()
    lombok = [j for j in cp if '/lombok/' in j]
    files, out, why, rounds = sources(), os.path.join(ROOT, 'target', 'excludes-out'), {}, 0
    excluded, needs, members = set(), {}, {}
    while True:
        rounds += 1
        subprocess.run(['rm', '-rf', out])
        listing = os.path.join(ROOT, 'target', 'excludes-files.txt')
        open(listing, 'w').write('\n'.join(os.path.join(ROOT, f) for f in files if f not in excluded))
        r = subprocess.run(['javac', '-J-Xmx8g', '-d', out, '-encoding', 'UTF-8', '-nowarn', '-Xmaxerrs', '1000000',
                            '-XDshould-stop.ifError=FLOW', '-XDshould-stop.at=FLOW', '-implicit:none',
                            '-sourcepath', os.path.join(ROOT, 'target', 'no-sourcepath'),
                            '-processorpath', ':'.join(lombok), '-cp', ':'.join(cp), '@' + listing],
                           capture_output=True, text=True)
        bad, cur, last = set(), None, None
        for line in r.stderr.splitlines():
            m = ERR.match(line)
            if m:
                f = os.path.relpath(m.group(1), ROOT)
                bad.add(f)
                last = f
                cur = f if f not in why else None
                why.setdefault(f, ('does not compile yet: ' if rounds == 1 else
                                   'needs a class that stays out or is missing: ') + m.group(2))
                pm = re.match(r'package ([\w.]+) does not exist', m.group(2))
                if pm:
                    needs.setdefault(f, set()).add(pm.group(1))
            elif last and line.strip().startswith('symbol:'):
                sym = line.strip()[7:].strip()
                if cur:
                    why[cur] += ' (' + sym + ')'
                    cur = None
                sm = re.match(r'(?:class|interface) (\w+)$', sym) or re.match(r'variable ([A-Z]\w*)$', sym)
                if sm:
                    needs.setdefault(last, set()).add(sm.group(1))
                else:
                    mm = re.match(r'(?:method|variable) (\w+)', sym)
                    if mm:
                        members.setdefault(last, set()).add(mm.group(1))
        print(f'round {rounds}: {len(bad)} files with errors', flush=True)
        if not bad:
            break
        excluded |= bad
    ex = sorted(f for f in excluded if not f.startswith('target/'))
    exset, settled = set(ex), set()
    if os.path.exists(TWINS):
        for t in csv.DictReader(open(TWINS), delimiter='\t'):
            if t['kind'] in ('renamed copy', 'other version', 'repeat') and t['file'] in exset \
                    and t['twin_file'] not in exset and os.path.exists(os.path.join(ROOT, t['twin_file'])):
                why[t['file']] = f"{'another version' if t['kind'] == 'other version' else 'a ' + t['kind']} of `{t['twin_file']}`, which is built"
                settled.add(t['file'])
    fragments = ('src/main/java/com/lorvatec/', 'src/main/java/com/jalsavan/', 'src/main/java/com/evnovan/',
                 'src/main/java/com/daldato/', 'src/main/java/com/ss/ttvideoengine/preload/')
    for f in ex:
        if f.startswith(fragments):
            settled.add(f)
            why[f] = ('a fragment of an outside SDK that nothing outside its own package calls, and it needs classes of '
                      'that SDK that no registry serves (' + why.get(f, '') + ')')
        elif re.match(r'src/main/java/unnamed/DownloadManager\.\d+\.java$', f):
            settled.add(f)
            why[f] = ('a piece of `unnamed/DownloadManager`, another version of '
                      '`src/main/java/com/priravan/market/control/DownloadManager.java`, which is built')
    # The other files that stay out: a screen or handler says so; for any other class, whether a built file names it,
    # and which classes (missing, or staying out) it needs.
    built = [f for f in files if f not in exset and not f.startswith('target/')]
    comments = re.compile(r'"(?:\\.|[^"\\\n])*"|//[^\n]*|/\*.*?\*/', re.S)
    texts = {f: comments.sub('', open(os.path.join(ROOT, f), encoding='utf-8', errors='replace').read()) for f in built}
    pkgs = {}
    for f in built:
        pm = re.search(r'^\s*package\s+([\w.]+)\s*;', texts[f], re.M)
        pkgs[f] = pm.group(1) if pm else ''

    def callers_of(f, src):
        """Built files that use the class of f: by its full name, by importing its package, or from its package."""
        name = os.path.basename(f)[:-5]
        pm = re.search(r'^\s*package\s+([\w.]+)\s*;', src, re.M)
        pkg = pm.group(1) if pm else ''
        word = re.compile(r'\b' + re.escape(name) + r'\b')
        own = re.compile(r'\b(class|interface|enum)\s+' + re.escape(name) + r'\b')
        found = []
        for b in built:
            t = texts[b]
            if (pkg + '.' + name) in t or ((pkgs[b] == pkg or ('import ' + pkg + '.*;') in t)
                                           and word.search(t) and not own.search(t)
                                           and not re.search(r'^\s*import\s+[\w.]+\.' + re.escape(name) + r'\s*;', t, re.M)):
                found.append(b)
        return found
    screens = set()
    if os.path.exists(SCREENS):
        screens = {t['file'] for t in csv.DictReader(open(SCREENS), delimiter='\t')}
    handler = re.compile(r'\bclass\s+\w+(?:<[^>]*>)?\s+extends\s+[\w.]*(Activity|Service|Receiver|Provider|Application|Dialog)\b')
    for f in ex:
        if f in settled:
            continue
        src = open(os.path.join(ROOT, f), encoding='utf-8', errors='replace').read()
        lacks = []
        if needs.get(f):
            lacks.append('the missing classes ' + ', '.join(sorted(needs[f])))
        if members.get(f):
            lacks.append('the missing members ' + ', '.join(sorted(members[f])))
        lacks = '; '.join(lacks) or why.get(f, '')
        if f in screens or handler.search(src):
            why[f] = 'a screen or handler that does not compile yet; it needs ' + lacks
            continue
        callers = callers_of(f, src)
        if callers:
            why[f] = ('does not compile yet, and built files call it (' + ', '.join('`' + c + '`' for c in callers[:3])
                      + (', ...' if len(callers) > 3 else '') + '); it needs ' + lacks)
        else:
            why[f] = ('nothing calls it, it is no screen, command or handler, and it needs more than small mends: '
                      + lacks)
    pom = open('pom.xml').read()
    body = ''.join(f'            <exclude>{re.sub(r"^(src/main/java|stubs)/", "", f)}</exclude>\n' for f in ex)
    pom = re.sub(r'(<!-- EXCLUDES-BEGIN -->\n).*?(\s*<!-- EXCLUDES-END -->)', lambda m: m.group(1) + body + m.group(2).lstrip('\n'),
                 pom, flags=re.S)
    open('pom.xml', 'w').write(pom)
    readme = open('README.md').read().split('\n## Files left out of the build')[0]
    readme += '''
## Files left out of the build

The build compiles every file of `src/main/java` and `stubs/` except those listed in `pom.xml` (maven-compiler-plugin
`<excludes>`, in one place; `python3 src/build/excludes.py` recomputes the list). A file stays out when it is a copy
(renamed, or another version) of a class that is built, or when nothing calls it, it is no screen, command or handler,
and it needs more than small mends (the classes and members it lacks are named); a screen or handler that still stays
out says what it lacks. Each file with its reason:

''' + ''.join(f'- `{f}`: {why.get(f, "")}\n' for f in ex)
    open('README.md', 'w').write(readme)
    print(len(ex), 'files stay out')


if __name__ == '__main__':
    sys.exit(main())
