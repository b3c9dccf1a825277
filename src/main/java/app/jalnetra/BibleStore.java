/*
 * Loads a tab-separated book index and then one verse file per book from a Source, filling an
 * ordered book list, a flat verse list in file order and a map from verse keys to verses. Each
 * Verse records its book's position in books and precomputes a normalized search string. get,
 * chapter, search and reference only read the state the constructor builds.
 */
package app.jalnetra;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class BibleStore {
    public interface Source { InputStream open(String path) throws IOException; }
    public static final class Book {
        public final String id, name; public final int chapters;
        public final List<Verse> verses = new ArrayList<>();
        Book(String i,String n,int c){id=i;name=n;chapters=c;}
    }
    public static final class Verse {
        public final int book, chapter, number; public final String text, key, search;
        /**
         * key uses the book id and search uses the display name, so id "ROM", chapter 12, verse 2
         * gives key "ROM:12:2".
         */
        Verse(int bk,int ch,int nb,String t,String id,String name){book=bk;chapter=ch;number=nb;text=t;key=id+":"+ch+":"+nb;search=normalize(name+" "+ch+":"+nb+" "+t);}    
    }
    public final List<Book> books = new ArrayList<>();
    public final List<Verse> verses = new ArrayList<>();
    private final Map<String,Verse> byKey = new HashMap<>();
    public BibleStore(Source source) throws IOException {
        try (BufferedReader r = reader(source.open("bible/index.tsv"))) {
            // Each index line needs at least three tab-separated fields (id, name, chapter count);
            // chapters is stored but never checked against the verses read.
            for (String line; (line=r.readLine())!=null;){String[] p=line.split("\t"); books.add(new Book(p[0],p[1],Integer.parseInt(p[2])));}
        }
        for (int b=0;b<books.size();b++){Book book=books.get(b);
            try(BufferedReader r=reader(source.open("bible/"+book.id+".tsv"))){for(String line;(line=r.readLine())!=null;){
                // The split limit of 3 keeps any tabs inside the verse text.
                String[] p=line.split("\t",3); Verse v=new Verse(b,Integer.parseInt(p[0]),Integer.parseInt(p[1]),p[2],book.id,book.name);
                // A duplicate key aborts loading before the verse reaches either list.
                if(byKey.put(v.key,v)!=null) throw new IOException("Verset répété"); book.verses.add(v); verses.add(v);
            }}
        }
        // Fixed totals reject a truncated or padded data set after all files are read.
        if(books.size()!=66||verses.size()!=31170) throw new IOException("Bible incomplète");
    }
    static BufferedReader reader(InputStream in) throws IOException {return new BufferedReader(new InputStreamReader(in,"UTF-8"));}
    /**
     * NFD splits accents into combining marks that \p{M} removes, so "Ésaïe" becomes "esaie";
     * curly apostrophes become straight ones.
     */
    public static String normalize(String s){return Normalizer.normalize(s,Normalizer.Form.NFD).replaceAll("\\p{M}+","").toLowerCase(Locale.ROOT).replace('’','\'').trim();}
    public Verse get(String key){return byKey.get(key);}
    public String reference(Verse v){return books.get(v.book).name+" "+v.chapter+":"+v.number;}
    /**
     * Scans the whole book; an unknown chapter yields an empty list, a bad book index throws.
     */
    public List<Verse> chapter(int book,int chapter){List<Verse>out=new ArrayList<>();for(Verse v:books.get(book).verses)if(v.chapter==chapter)out.add(v);return out;}
    /**
     * Every whitespace-separated term must occur as a substring in any order, so "6:5" also
     * matches "16:5"; a blank query returns nothing.
     */
    public List<Verse> search(String q){String term=normalize(q);List<Verse>out=new ArrayList<>();if(term.isEmpty())return out;String[]parts=term.split("\\s+");for(Verse v:verses){boolean ok=true;for(String p:parts)if(!v.search.contains(p)){ok=false;break;} if(ok)out.add(v);}return out;}
}
