package app.jalnetra;

/**
 * Static data tables. SESSIONS holds one row per session in the column order of the comment on it,
 * and every field is a string. The chapter column must parse as an int. verseRange is a single
 * number ("2"), a hyphen range ("5-8") or comma-joined parts ("1-3,29"). The reference column is
 * only the display form and may differ in style. For example, "1 Corinthiens 14:1–3, 29" uses an en
 * dash and a space, and "Psaume 42" names no verses while its range is "1-12". SESSIONS has 26
 * rows, so valid session indices run from 0 to 25.
 */
public final class Content {
 /** [title, reference, bibleBookId, chapter, verseRange, prayer, intro, reflection] */
 public static final String[][] SESSIONS={
 {"Purifie mes lèvres","Ésaïe 6:5–8","ISA","6","5-8","Seigneur, purifie mes lèvres et mes intentions. Apprends-moi à parler avec vérité, à me taire quand il le faut et à te servir avec un cœur disponible.","Le récit présente la vocation d’Ésaïe, sa conscience de son impureté et sa disponibilité à être envoyé.","Quelle parole ai-je besoin de corriger ou de retenir ?"},
 {"Accueille la sagesse","Daniel 2:17–23","DAN","2","17-23","Dieu de sagesse, je te confie ce qui me dépasse. Donne-moi la patience de chercher, l’humilité de demander conseil et la reconnaissance quand la lumière vient.","Daniel sollicite la prière de ses compagnons, puis bénit Dieu après que le mystère lui a été révélé. La prière ci-dessus est une adaptation originale.","À qui puis-je demander un conseil sage ?"},
 {"Reconnais ce qui est bon","Philippiens 1:9–11","PHP","1","9-11","Seigneur, fais grandir mon amour avec la connaissance et le discernement. Apprends-moi à reconnaître ce qui est juste et à le choisir dans mes décisions.","Paul prie pour la croissance de l’amour et du discernement des croyants de Philippes.","Quelle décision demande davantage d’amour et de discernement ?"},
 {"Le courage de parler","Jérémie 1:4–10","JER","1","4-10","Seigneur, quand la peur me fait hésiter, donne-moi le courage de dire ce qui est vrai. Que mes paroles soient justes, mesurées et utiles à ceux qui les entendent.","Ce récit rapporte l’appel particulier de Jérémie. Il invite ici à méditer le courage et la responsabilité de la parole.","Quelle conversation dois-je préparer avec sagesse ?"},
 {"Intercède avec miséricorde","Daniel 9:3–19","DAN","9","3-19","Seigneur, je te présente ma communauté. Apprends-moi à intercéder avec compassion. Montre-moi aussi les attitudes que je dois corriger dans ma propre vie.","Daniel confesse les fautes de son peuple et implore la miséricorde de Dieu pour Jérusalem.","Pour qui vais-je prier avec compassion aujourd’hui ?"},
 {"Tiens-toi à la brèche","Exode 32:11–14","EXO","32","11-14","Seigneur, je te confie les personnes pour lesquelles je prie. Que ta miséricorde inspire mes paroles et mes actes. Montre-moi le bien que je peux faire pour elles aujourd’hui.","Après l’épisode du veau d’or, Moïse intercède pour le peuple d’Israël.","Quel bien concret puis-je faire pour cette personne ?"},
 {"Retrouve le repos","1 Rois 19:4–13","1KI","19","4-13","Seigneur, je te présente ma fatigue. Donne-moi de recevoir le repos dont j’ai besoin et de retrouver le calme pour réfléchir, prier et reprendre mon service.","Élie traverse l’épuisement. Le récit associe nourriture, repos et rencontre avec Dieu.","De quel repos ai-je besoin ?"},
 {"Une parole qui édifie","1 Corinthiens 14:1–3, 29","1CO","14","1-3,29","Seigneur, que ma parole fortifie, encourage et console. Donne-moi l’humilité de la soumettre à l’examen et la sagesse de choisir le bon moment pour la partager.","Paul donne des orientations pour l’édification de l’assemblée et l’examen des paroles prophétiques.","Ma parole est-elle utile, aimante et ouverte à l’examen ?"},
 {"Médite avec reconnaissance","Psaume 63:6–9","PSA","63","6-9","Seigneur, à la fin de cette journée, je me souviens de ta fidélité. Apaise mes pensées et apprends-moi à méditer dans la paix.","Le psalmiste exprime son attachement à Dieu et médite sur son secours.","Pour quoi puis-je rendre grâce ce soir ?"},
 {"Une garde à ma bouche","Psaume 141:3–4","PSA","141","3-4","Seigneur, veille sur mes lèvres. Aide-moi à noter mes impressions avec simplicité, à les examiner avec patience et à choisir avec soin ce que je partage.","Le psalmiste demande à Dieu de garder ses paroles et son cœur du mal.","Qu’ai-je intérêt à examiner avant de le partager ?"},
 {"Jeûne et compassion","Ésaïe 58:6–12","ISA","58","6-12","Seigneur, que ma recherche de toi me rende attentif aux autres. Apprends-moi à partager, à agir avec justice et à secourir celui qui souffre.","Le passage relie le jeûne à la justice, au partage et au soin des personnes vulnérables.","Avec qui puis-je partager aujourd’hui ?"},
 {"Renouvelle mes forces","Ésaïe 40:28–31","ISA","40","28-31","Seigneur, je reconnais mes limites. Renouvelle mon espérance et apprends-moi à avancer avec persévérance, sans mépriser mon besoin de repos.","Le passage encourage ceux qui sont fatigués à espérer en Dieu.","Quel rythme plus juste puis-je adopter ?"},
 {"Un cœur pour les autres","Néhémie 1:4–11","NEH","1","4-11","Seigneur, rends mon cœur sensible à la souffrance des autres. Que ma prière m’apprenne aussi à prendre mes responsabilités et à servir.","Néhémie prie après avoir appris la détresse de Jérusalem et de ses habitants.","Quelle souffrance autour de moi appelle une réponse ?"},
 {"La soif de Dieu","Psaume 42","PSA","42","1-12","Seigneur, au milieu de mes questions et de mon découragement, je te cherche. Aide-moi à exprimer honnêtement ce que je vis et à garder l’espérance.","Le psaume fait entendre la soif de Dieu, la tristesse et une invitation répétée à l’espérance.","Qu’ai-je besoin de confier à Dieu avec honnêteté ?"},
 {"Quand la réponse tarde","Habacuc 3:17–19","HAB","3","17-19","Seigneur, lorsque les résultats tardent, soutiens ma foi. Aide-moi à rester fidèle et à reconnaître les raisons d’espérer.","La fin de la prière d’Habacuc exprime la confiance en Dieu au milieu du manque.","Quel pas fidèle puis-je faire sans tout comprendre ?"},
 {"Renouvelle mes pensées","Romains 12:2","ROM","12","2","Seigneur, renouvelle mes pensées. Aide-moi à examiner mes habitudes et à choisir ce qui est bon, juste et conforme à ta volonté.","Paul invite les croyants à une vie transformée et au discernement de la volonté de Dieu.","Quelle habitude de pensée dois-je réexaminer ?"},
 {"Écouter avant de répondre","Jacques 1:19–20","JAS","1","19-20","Seigneur, rends-moi attentif à l’autre. Ralentis mes réactions et apprends-moi à répondre avec calme et respect.","Jacques encourage l’écoute, la retenue dans la parole et la maîtrise de la colère.","Qui ai-je besoin d’écouter davantage ?"},
 {"Je te confie mes inquiétudes","Philippiens 4:6–7","PHP","4","6-7","Seigneur, je te présente mes préoccupations et mes besoins. Aide-moi à prier avec reconnaissance et à avancer dans la paix.","Paul invite à présenter ses besoins à Dieu dans la prière et la reconnaissance.","Quelle inquiétude puis-je mettre en mots aujourd’hui ?"},
 {"Fais mûrir mon caractère","Galates 5:22–23","GAL","5","22-23","Esprit de Dieu, fais grandir en moi l’amour, la patience, la douceur et la maîtrise de soi, jusque dans mes réactions ordinaires.","Paul décrit le fruit de l’Esprit dans la vie des croyants.","Quel fruit ai-je besoin de cultiver dans mes relations ?"},
 {"Examine tes impressions","1 Thessaloniciens 5:16–22","1TH","5","16-22","Seigneur, donne-moi un cœur ouvert et un jugement patient. Apprends-moi à examiner mes impressions et à retenir ce qui est bon.","Les exhortations associent prière, reconnaissance et examen de toutes choses.","Qu’est-ce qui reste à vérifier ou à soumettre à un conseil ?"},
 {"Fortifie mon être intérieur","Éphésiens 3:14–19","EPH","3","14-19","Père, fortifie mon cœur par ton Esprit. Enracine ma vie dans l’amour et aide-moi à mieux connaître l’amour du Christ.","Paul prie pour que les croyants soient fortifiés intérieurement et enracinés dans l’amour.","Comment puis-je laisser l’amour guider mon service ?"},
 {"Pardon et réconciliation","Colossiens 3:12–15","COL","3","12-15","Seigneur, revêts-moi de compassion et de douceur. Apprends-moi le pardon et guide mes démarches de paix avec sagesse.","Paul invite à la compassion, à la patience, au pardon et à l’amour dans la communauté.","Quelle démarche de paix serait juste et possible ?"},
 {"Demeurer dans la présence","Jean 15:4–5","JHN","15","4-5","Seigneur Jésus, aide-moi à demeurer en toi. Que ma prière nourrisse une vie de confiance, d’amour et de service.","Jésus utilise l’image de la vigne et des sarments pour parler de la relation avec lui.","Quelle place puis-je réserver à la prière dans ma journée ?"},
 {"Demander la sagesse","Jacques 1:5","JAS","1","5","Père, je te demande la sagesse. Éclaire ma réflexion et donne-moi l’humilité d’apprendre et de demander conseil.","Jacques encourage à demander la sagesse à Dieu.","Quels éléments me manquent pour prendre ma décision ?"},
 {"Éclaire les yeux de mon cœur","Éphésiens 1:16–19","EPH","1","16-19","Père, éclaire les yeux de mon cœur. Aide-moi à mieux te connaître, à comprendre l’espérance de ton appel et à regarder les autres avec amour.","Paul prie pour que les croyants connaissent Dieu et comprennent l’espérance à laquelle il les appelle.","Qu’est-ce que ce passage m’aide à mieux comprendre ?"},
 {"Un cœur qui écoute","1 Samuel 3:1–10","1SA","3","1-10","Seigneur, rends mon cœur attentif à ta Parole. Donne-moi l’humilité d’apprendre, de demander conseil et de répondre avec fidélité.","Le récit rapporte l’appel particulier de Samuel et l’accompagnement d’Éli. Il ne promet pas la même expérience à chaque lecteur.","Comment puis-je cultiver une écoute plus attentive et demander conseil ?"}
 };
 /**
  * Parses RETREATS[retreat][3] into indices into SESSIONS. sessions(0) gives {22,13,8,20,17,11,2},
  * and its first session is SESSIONS[22], "Demeurer dans la présence". parseInt accepts no spaces,
  * so "22, 13" would throw NumberFormatException. A retreat outside 0..11 throws
  * ArrayIndexOutOfBoundsException. Each call builds a new array, so callers may change it freely.
  */
 public static int[] sessions(int retreat){String[] s=RETREATS[retreat][3].split(",");int[] r=new int[s.length];for(int i=0;i<r.length;i++)r[i]=Integer.parseInt(s[i]);return r;}

 /**
  * Each row holds a title, a subtitle, a category and a comma-separated list of SESSIONS indices,
  * in that order. Every list here has seven entries, all within 0..25, and SESSIONS rows may appear
  * in several retreats (SESSIONS[8] closes five of them). Inserting, removing or reordering rows in
  * SESSIONS shifts what every number here points to, so these lists must be updated along with
  * SESSIONS. Categories repeat across rows ("Prophétique" appears four times), so they cannot
  * identify a retreat. Row order defines the retreat passed to sessions.
  */
 public static final String[][] RETREATS={
 {"À l’ombre de ses ailes","Intimité avec Dieu","Intimité","22,13,8,20,17,11,2"},
 {"À l’écoute de Dieu","Retraite prophétique · écoute et discernement","Prophétique","25,24,19,2,22,16,7"},
 {"Une parole qui édifie","Retraite prophétique · parole et responsabilité","Prophétique","7,9,0,16,3,18,19"},
 {"Le feu de la consécration","Retraite prophétique · humilité et intégrité","Prophétique","0,18,15,10,20,9,22"},
 {"Veiller et intercéder","Retraite prophétique · compassion et intercession","Prophétique","4,5,12,10,7,20,8"},
 {"Un temps mis à part","Consécration et jeûne","Consécration","10,0,22,18,12,15,8"},
 {"Au cœur de la brèche","Intercession pour ses proches et sa communauté","Intercession","4,5,12,20,10,21,8"},
 {"Reprendre souffle","Repos, relèvement et renouvellement","Repos","6,11,17,13,20,14,8"},
 {"Un chemin de paix","Pardon et réconciliation","Relations","21,16,18,17,0,20,8"},
 {"Éclairer mes pas","Sagesse et décisions importantes","Direction","23,1,2,15,19,16,14"},
 {"Servir avec un cœur juste","Appel, caractère et ministère","Service","3,0,18,12,7,20,10"},
 {"La fidélité au quotidien","Reconnaissance et persévérance","Reconnaissance","8,14,11,17,22,18,20"}
 };
}
