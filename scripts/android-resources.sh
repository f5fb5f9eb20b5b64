#!/usr/bin/env bash
# Build step run by Maven (generate-sources): copies the sources that go into the build to target/src
# (src/main/java and stubs/, less the files that scripts/excluded-sources.txt names), puts the classes
# of the AARs that Maven copied into target/aars onto the class path, feeds their resources with the
# app's own to Debian's aapt, and writes the R classes, the BR classes the data-binding AARs' bindings read,
# and the resource package (target/app.ap_).
set -euo pipefail
target=$1 framework=$2
root=$(cd "$(dirname "$0")/.." && pwd)
work=$target/aar gen=$target/src
rm -rf "$work" "$gen"; mkdir -p "$work/res" "$gen" "$target/classes" "$target/test-classes"
cp -r "$root"/src/main/java/. "$gen"
[ -d "$root/stubs" ] && cp -r "$root"/stubs/. "$gen"
sed 's/[[:space:]]*#.*//' "$root/scripts/excluded-sources.txt" | while read -r f; do [ -z "$f" ] || rm "$gen/$f"; done

packages=()
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar) dir=$work/$name
  unzip -q -o "$aar" -d "$dir"
  dest=$target/classes; case $name in androidx.test*) dest=$target/test-classes ;; esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest"
  done
  [ "$dest" = "$target/classes" ] || continue
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  # support-compat 28's resources are the pre-AndroidX copies of AndroidX core's, which serve them.
  case $name in com.android.support.*) continue ;; esac
  [ -d "$dir/res" ] && cp -r "$dir/res" "$work/res/$name"
  # A data-binding library's bindings read its BR, which the app's build writes: the ids its own mapper names.
  for br in "$dir"/data-binding/*-br.bin; do
    [ -f "$br" ] || continue
    p=$(basename "$br" -br.bin); mkdir -p "$gen/${p//.//}"
    { echo "package $p;"; echo "public final class BR {"
      javap -c -p -cp "$dir/classes.jar" "$p.DataBinderMapperImpl\$InnerBrLookup" | awk '/iconst_|bipush|sipush/ { n = $NF; sub(/.*iconst_/, "", n) }
        /\/\/ String/ { print "  public static final int " $NF " = " n ";" }'
      echo "}"; } > "$gen/${p//.//}/BR.java"
  done
done

# Resources for API 31 and later name framework resources that API 29 lacks: the base versions serve.
find "$work/res" -maxdepth 2 -type d -regex '.*-v3[0-9]' -exec rm -r {} +

# Old aapt reads an older resource syntax than the AARs use, and links against API 29: patch the copies.
macros=$(find "$work/res" -path '*/values*/*.xml' -exec perl -0ne 'while (/<macro name="([^"]+)">([^<]*)<\/macro>/g) { print "$1\t$2\n" }' {} +)
find "$work/res" -name '*.xml' -print0 | MACROS="$macros" xargs -0 perl -0pi -e '
  BEGIN { %m = map { split /\t/ } split /\n/, $ENV{MACROS} }
  s/<macro name="[^"]*">[^<]*<\/macro>//g;
  s/\@macro\/([\w.]+)/$m{$1}/g;
  s/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g;
  s/<id name="([^"]+)">\s*<\/id>/<item type="id" name="$1"\/>/g;
  s{<attr\b([^>]*)>}{ my $t = $1; $t =~ s/\s+format="[^"]*"// if $t =~ /name="android:/; "<attr$t>" }ge;
  s/<dimen name="([^"]+)">([-\d.]+)%<\/dimen>/<item name="$1" type="dimen" format="fraction">$2%<\/item>/g;
  s/\s+android:lStar="[^"]*"//g;
  s/<attr name="android:lStar"\s*\/>//g;
  s/<item name="android:lStar">[^<]*<\/item>//g;
  s/"\@id\//"\@+id\//g if $ARGV =~ m{/layout[^/]*/};
  s{(<declare-styleable[^>]*>)(.*?)(</declare-styleable>)}{ my ($o, $b, $c) = ($1, $2, $3); my %s;
    $b =~ s/(<attr name="([^"]+)"(?:[^>]*\/>|.*?<\/attr>))/$s{$2}++ ? "" : $1/gse; "$o$b$c" }gse;
'

res=(-S "$root/src/main/res")
for d in "$work"/res/*; do res+=(-S "$d"); done
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$root/src/main/AndroidManifest.xml" "${res[@]}" \
  -I "$framework" -J "$gen" --extra-packages com.draroza.base:app -F "$target/app.ap_"

# The libraries' R classes extend the app's, whose nested classes stay open for that; ids stay final.
appR=$gen/com/draroza/screenshot/R.java
sed -i 's/public static final class/public static class/' "$appR"
# android:lStar is stripped above (API 29 lacks it); core's colour-list reader still names its index: the app's lStar serves.
sed -i 's/^\( *public static final int ColorStateListItem_\)lStar\( = [0-9]*;\)/&\n\1android_lStar\2/' "$appR"
kinds=$(sed -n 's/.*public static class \([a-z]*\) {.*/\1/p' "$appR")
for p in $(printf '%s\n' "${packages[@]}" | sort -u); do
  case $p in com.draroza.screenshot|com.draroza.base|app) continue ;; esac
  mkdir -p "$gen/${p//.//}"
  { echo "package $p;"; echo "public final class R {"
    for k in $kinds; do echo "  public static final class $k extends com.draroza.screenshot.R.$k {}"; done
    echo "}"; } > "$gen/${p//.//}/R.java"
done
