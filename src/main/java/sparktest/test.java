/*
 * Reads weighted directed edges from a CSV file and grows them into simple paths, multiplying edge
 * probabilities along each path, then prints every final path. Each edge is keyed by its target
 * and all edges are broadcast so each task can look up the edges leaving a path's end. A first
 * pass extends single edges, then rounds of extendPath repeat until a round extends nothing or the
 * round cap is hit. The static isContinue flag links the tasks to the driver loop.
 */
package sparktest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.spark.SparkConf;
import org.apache.spark.api.java.JavaPairRDD;
import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.api.java.JavaSparkContext;
import org.apache.spark.api.java.function.PairFlatMapFunction;
import org.apache.spark.api.java.function.PairFunction;
import org.apache.spark.api.java.function.VoidFunction;
import org.apache.spark.broadcast.Broadcast;

import scala.Tuple2;

public class test {
    static String Path = "src/";
    static String Name = "Hanoi  Washington underline open access to East Vietnam Sea expect aircraft carrier visit.txt";
    /**
     * Set by any task that extends a path and cleared by the driver before each round; the driver
     * sees those writes because local[*] runs tasks in the driver JVM.
     */
    static volatile boolean isContinue = true;
    public static void main(String[] args) {
        SparkConf conf = new SparkConf().setAppName("test").setMaster("local[*]");
        JavaSparkContext sc = new JavaSparkContext(conf);
        //读取output.csv
        JavaRDD<String> textFile = sc.textFile("input/output.csv");
        //L0=(String 终点,(Double 概率,(ArrayList<String> 路径边)))
        JavaPairRDD<String, Tuple2> L0 = textFile.mapToPair((PairFunction<String, String, Tuple2>&Serializable) input -> {
            // Columns 0, 1 and 2 are taken as source, target and probability; a line with fewer
            // than three fields throws here.
            String[] arr = input.split(",");
            ArrayList<String> arrEdges = new ArrayList<String>();
            //路径，初始时两个点相连边
            arrEdges.add(arr[0]);arrEdges.add(arr[1]);
            return new Tuple2<String, Tuple2>(arr[1],new Tuple2<Double, ArrayList<String>>(Double.parseDouble(arr[2]),arrEdges));
        });
        //广播
        Broadcast<List<Tuple2>> broadcast_L0 = sc.broadcast(L0.values().collect());
        //L1=(Tuple2<String 起始点，String 目标点>，(Double 概率,(ArrayList<String> 路径边)))
        JavaPairRDD<Tuple2, Tuple2<Double, ArrayList<String>>> L1 = L0.flatMapToPair((PairFlatMapFunction<Tuple2<String, Tuple2>, Tuple2, Tuple2<Double, ArrayList<String>>> & Serializable) input -> {
            //二度指向
            Tuple2 li = input;
            // Every edge as (probability, [source, target]), read on each call to match against
            // this path's end.
            List<Tuple2> val_L0 = broadcast_L0.value();
            List<Tuple2<Tuple2, Tuple2<Double, ArrayList<String>>>> listRes = new ArrayList<>();
            ArrayList<String> arrRoad = (ArrayList) ((Tuple2) li._2)._2;//全部地点
            for (Tuple2 edge : val_L0) {//一度指向
                ArrayList<String> EdgeVertexes = (ArrayList) edge._2;
                //二度指向的目的地不能在路径中第一次出现
                if (((String) li._1()).equals(EdgeVertexes.get(0))&&arrRoad.indexOf(EdgeVertexes.get(1))==-1) {
                    // Each extension needs its own list; appending to arrRoad would make sibling
                    // paths share and grow one list.
                    ArrayList<String> arrTMP=new ArrayList<String>(arrRoad);//复制数据
                    arrTMP.add(EdgeVertexes.get(1));
                    // Example: edges A,B,0.5 and B,C,0.4 give, from path [A,B], the key (A,C) with
                    // probability 0.5 × 0.4 = 0.2 and path [A,B,C].
                    Tuple2<Tuple2, Tuple2<Double, ArrayList<String>>> rs = new Tuple2(new Tuple2(arrTMP.get(0), EdgeVertexes.get(1)), new Tuple2((Double) edge._1 * (Double) ((Tuple2) li._2)._1, arrTMP));
                    listRes.add(rs);
                    isContinue=true;
                }
            }
            // An edge that cannot be extended stays a path of its own.
            if (listRes.isEmpty()) listRes.add(new Tuple2(new Tuple2(arrRoad.get(0), li._1), li._2));
            return listRes.iterator();
        });
        int count=0;
        // Each extension adds a vertex not yet on the path, so paths cannot outgrow the vertex
        // count and the flag eventually stays false.
        while (isContinue==true) {
            isContinue=false;
            // Caching lets the next round and the final foreach reuse this round's paths instead
            // of replaying the whole chain of flatMaps.
            L1 = L1.flatMapToPair((PairFlatMapFunction<Tuple2<Tuple2, Tuple2<Double, ArrayList<String>>>, Tuple2, Tuple2<Double, ArrayList<String>>> & Serializable) input -> {
                return extendPath(broadcast_L0, input);
               }).cache();
            // count() runs the round now, so its tasks have set isContinue before the check.
            L1.count();
            // The loop ends after 101 rounds even if paths could still grow.
            if (++count>100) break;System.out.println("break");
        }
        // Prints each key as (start, end) followed by the path's vertices separated by spaces.
        L1.foreach((VoidFunction<Tuple2<Tuple2, Tuple2<Double, ArrayList<String>>>>&Serializable) input -> {
            Tuple2 entry = input;
            ArrayList<String>arrRoad=(ArrayList<String>)((Tuple2) entry._2)._2;//全部地点
            StringBuilder sb = new StringBuilder();
            for (String s : arrRoad) {
                sb.append(s);
                sb.append(" ");
            }
            System.out.println(entry._1.toString()+":\t"+sb.toString());
        });
    }

    /**
     * Extends one path by one edge. It returns one new path for each outgoing edge of the path's
     * end whose target is not yet on the path, and the path itself when there is none.
     */
    private static Iterator<Tuple2<Tuple2, Tuple2<Double, ArrayList<String>>>> extendPath(Broadcast<List<Tuple2>> broadcast_L0, Tuple2<Tuple2, Tuple2<Double, ArrayList<String>>> li) {
        List<Tuple2> val_L0 = broadcast_L0.value();
        List<Tuple2<Tuple2, Tuple2<Double, ArrayList<String>>>> listRes = new ArrayList<>();
        ArrayList<String> arrRoad = li._2._2;//全部地点
        for (Tuple2 edge : val_L0) {
            ArrayList<String> EdgeVertexes = (ArrayList) edge._2;
            //二度指向的目的地不能在路径中第一次出现
            if (li._1()._2.equals(EdgeVertexes.get(0))&&arrRoad.indexOf(EdgeVertexes.get(1))==-1) {
                ArrayList<String> arrTMP=new ArrayList<String>(arrRoad);//复制数据
                arrTMP.add(EdgeVertexes.get(1));
                // The key keeps the path's first vertex as its start, and the new probability is
                // the edge's probability times the path's.
                Tuple2<Tuple2, Tuple2<Double, ArrayList<String>>> rs = new Tuple2(new Tuple2(arrTMP.get(0), EdgeVertexes.get(1)), new Tuple2((Double) edge._1 * li._2._1, arrTMP));
                listRes.add(rs);
                isContinue=true;
            }
        }
        // A path with no valid extension passes through unchanged and leaves isContinue untouched,
        // so paths that have finished growing do not keep the loop running.
        if (listRes.isEmpty()) listRes.add(li);
        return listRes.iterator();
    }
}
