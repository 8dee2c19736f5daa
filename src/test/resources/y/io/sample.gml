Creator "hand"
graph [
  label ""
  directed 1
  node [
    id 7
    label "East"
    labelAnchor "e"
    graphics [ x 100.0 y 50.0 w 60.0 h 40.0 type "diamond" fill "#00FF00" ]
  ]
  node [
    id 3
    label "North"
    labelAnchor "n"
    graphics [ x 300.0 y 50.0 w 30.0 h 30.0 type "roundrectangle" fill "#0000FF" ]
    LabelGraphics [ fill "#FF00FF" ]
  ]
  node [
    id 12
    label "ignored"
    graphics [ x 200.0 y 200.0 type "star" ]
    LabelGraphics [ type "index_label" anchor "sw" ]
  ]
  edge [
    source 7
    target 3
    label "to north"
    graphics [
      width 3
      fill "#FF0000"
      arrow "last"
      Line [
        point [ x 100.0 y 50.0 ]
        point [ x 200.0 y 0.0 ]
        point [ x 300.0 y 50.0 ]
      ]
    ]
    edgeAnchor [ xSource 1.0 yTarget -1.0 ]
  ]
  edge [
    source 12
    target 7
  ]
]
